/*
 * Wraps a two-button dialog with a title and a message, configured through chained setters that
 * each return the same dialog. Button taps go to onClick, which calls the registered
 * MyDialogListener and, depending on a per-button flag, dismisses. Dismissals reach
 * onMyDialogDismiss because the dialog registers itself as its own dismiss listener. Both flags
 * default to true, so each button closes the dialog unless a caller turns that off.
 */
package com.ixnenia.customer.dialog;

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
 * @category 对话框封装
 */
public class MyDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    private MyDialogListener mDialogListener;
    private TextView mMessage;
    private TextView mTitle;
    private Button mNegBtn;
    private Button mPosBtn;
    private View mView;
    /**
     * Used by the setters to turn string resource ids into text.
     */
    private Resources mResources;
    /**
     * When false, the matching button still notifies the listener but leaves the dialog open.
     */
    private boolean mPosDismissOnClick;
    private boolean mNegDismissOnClick;

    public MyDialog(Context context) {
        super(context, R.style.DialogTheme);

        init(context);
    }

    private void init(Context context) {
        mPosDismissOnClick = true;
        mNegDismissOnClick = true;
        mResources = context.getResources();
        // A Dialog holds one dismiss listener, so a caller's later setOnDismissListener would
        // replace this one and stop onMyDialogDismiss.
        this.setOnDismissListener(this);
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_mine, null);
        mTitle = (TextView) mView.findViewById(R.id.dialog_title);
        mMessage = (TextView) mView.findViewById(R.id.dialog_info);

        mNegBtn = (Button) mView.findViewById(R.id.dialog_neg_btn);
        mNegBtn.setOnClickListener(this);
        mPosBtn = (Button) mView.findViewById(R.id.dialog_pos_btn);
        mPosBtn.setOnClickListener(this);

        super.setContentView(mView);
    }

    /**
     * Takes a string resource id rather than text, and returns this for chaining, e.g. new
     * MyDialog(ctx).setMyTitle(id).setMyMsg(id).show().
     */
    public MyDialog setMyPosText(int text_id) {
        mPosBtn.setText(mResources.getText(text_id));
        return this;
    }

    public MyDialog setMyNegText(int text_id) {
        mNegBtn.setText(mResources.getText(text_id));
        return this;
    }

    public MyDialog setMyNegBtnVisible(boolean isVisible) {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        if(isVisible)
            mNegBtn.setVisibility(View.VISIBLE);
        else
            mNegBtn.setVisibility(View.GONE);
        return this;
    }
    public MyDialog setMyMsg(int text_id) {
        mMessage.setText(mResources.getText(text_id));
        return this;
    }

    public MyDialog setMyTitle(int text_id) {
        mTitle.setText(mResources.getText(text_id));
        return this;
    }

    public MyDialog setMyDialogListener(MyDialogListener diaglogListener) {
        this.mDialogListener = diaglogListener;
        return this;
    }

    public interface MyDialogListener {
        public void onMyPosBtnClick();

        public void onMyDialogDismiss();

        public void onMyNegBtnClick();
    }

    public void setPosDismissOnClick(boolean flag) {
        this.mPosDismissOnClick = flag;
    }

    /**
     * Sets the negative button's dismiss flag.
     */
    public void setNewDismissOnClick(boolean flag) {
        this.mNegDismissOnClick = flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_neg_btn:
                // The negative button notifies before dismissing, while the positive branch below
                // dismisses first; the order differs between the two.
                if (mDialogListener != null)
                    mDialogListener.onMyNegBtnClick();
                if (mNegDismissOnClick)
                    this.dismiss();
                break;

            case R.id.dialog_pos_btn:
                if (mPosDismissOnClick)
                    this.dismiss();

                if (mDialogListener != null)
                    mDialogListener.onMyPosBtnClick();

                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for any dismissal, so a button tap with its flag set yields both the button
        // callback and this one.
        if (this.mDialogListener != null) {
            mDialogListener.onMyDialogDismiss();
        }
    }
}
