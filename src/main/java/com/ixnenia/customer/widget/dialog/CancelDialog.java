/*
 * Shows the dialog_cancel layout with two buttons. Either click first dismisses the dialog and
 * then reports to the optional listener. A positive click always passes an empty reason string,
 * and a negative click passes nothing.
 */
package com.ixnenia.customer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixnenia.customer.R;

public class CancelDialog extends Dialog implements View.OnClickListener {



	private CancelDialogListener mCancelListener;
	
	public interface CancelDialogListener {
		public void onCancelPosBtnClick(String reason);
		public void onCancelNegBtnClick();
	}
	
	public CancelDialog(Context context) {
		super(context,R.style.DialogTheme);
		init(context);
	}
	
	public CancelDialog(Context context, int type) {
		super(context,R.style.DialogTheme);
		init(context);
	}

	private void init(Context context) {
		setContentView(R.layout.dialog_cancel);
		findViewById(R.id.dialog_pos_btn).setOnClickListener(this);
		findViewById(R.id.dialog_neg_btn).setOnClickListener(this);
	}

	public void setCancelDialogListener(CancelDialogListener listener) {
		this.mCancelListener = listener;
	}
	
	/**
	 * The dialog is dismissed even when no listener has been set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_pos_btn:
			dismiss();
			if (mCancelListener != null) {
				mCancelListener.onCancelPosBtnClick("");
			}
			break;
		case R.id.dialog_neg_btn:
			dismiss();
			if (mCancelListener != null) {
				mCancelListener.onCancelNegBtnClick();
			}
		default:
			break;
		}
	}
}
