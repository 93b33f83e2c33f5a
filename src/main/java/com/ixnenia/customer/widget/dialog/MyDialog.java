/*
 * Builds a two-button confirmation dialog from the dialog_mine layout. Its chainable setters
 * return the dialog and resolve resource ids through the Resources captured at construction.
 * Button clicks report to an optional listener and dismiss the dialog unless the matching flag is
 * turned off. Any dismissal, whether by button, back key or code, reports onMyDialogDismiss
 * through the dialog's own dismiss listener.
 */
package com.ixnenia.customer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnenia.customer.R;

/**
 * 自定义dialog，带有两个按钮的对话框
 */
public class MyDialog extends Dialog implements View.OnClickListener,DialogInterface.OnDismissListener {
	private TextView mTitle;
	private TextView mMessage;
	private Button mPosBtn;
	private Button mNegBtn;
	
	private View mView;
	private MyDialogListener mDialogListener;
	
	/**
	 * Both flags default to true in init.
	 */
	private boolean mPosDismissOnClick;
	private boolean mNegDismissOnClick;
	private Resources mResources;
	
	/**
	 * dialog对应按键的监听器
	 */
	public interface MyDialogListener {
		public void onMyDialogDismiss();
		public void onMyPosBtnClick();
		public void onMyNegBtnClick();
	}
		
	public MyDialog(Context context) {
		super(context,R.style.DialogTheme);
		init(context);
	}
	
	private void init(Context context) {
		mPosDismissOnClick = true;
		mNegDismissOnClick = true;
		
		mResources = context.getResources();
		
		// Registers the dialog as its own dismiss listener. A later setOnDismissListener call on
		// this dialog replaces it and stops onMyDialogDismiss.
		setOnDismissListener(this);
		
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_mine, null);
		mTitle = (TextView) mView.findViewById(R.id.dialog_title);
		mMessage = (TextView) mView.findViewById(R.id.dialog_info);
		mNegBtn = (Button) mView.findViewById(R.id.dialog_neg_btn);
		mNegBtn.setOnClickListener(this);
		mPosBtn = (Button) mView.findViewById(R.id.dialog_pos_btn);
		mPosBtn.setOnClickListener(this);
		setContentView(mView);
	}
	
	
	public MyDialog setMyPosText(int resId) {
		mPosBtn.setText(mResources.getText(resId));
		return this;
	}
	
	public MyDialog setMyNegText(int resId) {
		mNegBtn.setText(mResources.getText(resId));
		return this;
	}
	
	public MyDialog setMyNegBtnVisible(boolean visible) {
		if (visible) {
			mNegBtn.setVisibility(View.VISIBLE);
		} else {
			mNegBtn.setVisibility(View.GONE);
		}
		return this;
	}
	
	public MyDialog setMyMsg(int resId) {
		mMessage.setText(mResources.getText(resId));
		return this;
	}
	
	public MyDialog setMyTitle(int resId) {
		mTitle.setText(mResources.getText(resId));
		return this;
	}
	
	public MyDialog setMyDialogListener(MyDialogListener dialogListener) {
		this.mDialogListener = dialogListener;
		return this;
	}

	public void setPosDismissOnClick(boolean posDismissOnClick) {
		this.mPosDismissOnClick = posDismissOnClick;
	}
	
	/**
	 * Sets the negative button's flag, mNegDismissOnClick.
	 */
	public void setNewDismissOnClick(boolean newDismissOnClick) {
		this.mNegDismissOnClick = newDismissOnClick;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The negative button reports before dismissing, whereas the positive button below
		// dismisses before reporting.
		case R.id.dialog_neg_btn:
			if (mDialogListener!=null) {
				mDialogListener.onMyNegBtnClick();
			}
			if(mNegDismissOnClick) {
				dismiss();
			}
			break;
		case R.id.dialog_pos_btn:
			// With the flag false the dialog stays open and only onMyPosBtnClick fires, so the
			// listener decides when to close it.
			if(mPosDismissOnClick) {
				dismiss();
			}
			if (mDialogListener!=null) {
				mDialogListener.onMyPosBtnClick();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mDialogListener!=null) {
			mDialogListener.onMyDialogDismiss();
		}
	}
	
}
