/*
 * Shows a single-choice list of cancellation reasons and reports the chosen reason's code back
 * through MyReasonDialogListener. The constructor type picks which pair of resource arrays fills
 * the list: the reason texts plus a parallel array of codes. TYPE_ACCEPTED picks one pair, and
 * every other value picks the other. Tapping a row moves mSelectPosition and redraws the list,
 * which lights the selected row's star. When the last row is selected, it also shows an edit box
 * whose text is captured through the TextWatcher callbacks. The confirm button dismisses the
 * dialog and reports the code, adding the typed text when the last row is chosen; cancel dismisses
 * and notifies.
 */
package com.ixnenia.customer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.R;

import java.util.Arrays;

/**
 * @category 取消订单原因对话框
 *
 */
public class CancelReasonDialog extends Dialog implements
        AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {
    final String TAG = this.getClass().getSimpleName();

    /**
     * Only TYPE_ACCEPTED is tested in init, so TYPE_NEW and any other value select the second set
     * of arrays.
     */
    public final static int TYPE_NEW = 0;// 新订单的原因
    public final static int TYPE_ACCEPTED = 1;// 已被受理后的订单取消原因
    private ListView mListView;// 原因列表
    private CancelListAdapter mAdapter;// 原因列表-适配器
    /**
     * mResons and mResonCodes are parallel: row i reports mResonCodes[i]. A selected row past the
     * end of the codes array therefore throws ArrayIndexOutOfBoundsException on confirm.
     */
    private String[] mResons;// 原因原型
    private int[] mResonCodes;
    /**
     * Starts at 0 so the first reason is preselected; afterwards only onItemClick changes it.
     */
    private int mSelectPosition;// 当前选择位置
    /**
     * Stays null until the user types. It is not cleared when another row is chosen, but the
     * preset branch of onClick never reports it.
     */
    private String mInputReason;// 输入的原因
    private MyReasonDialogListener mReasonListener;// 监听器
    private Context mContext;

    public CancelReasonDialog(Context ctx) {
        super(ctx, R.style.DialogTheme);
        // The single-argument form passes 0, which is TYPE_NEW.
        init(ctx, 0);
    }

    public CancelReasonDialog(Context ctx, int type) {
        super(ctx, R.style.DialogTheme);
        init(ctx, type);
    }

    private void init(Context ctx, int type) {
        // The content view is set first because the findViewById calls below look up views inside
        // this layout.
        super.setContentView(R.layout.dialog_my_reason);
        mContext = ctx;
        Resources res = ctx.getResources();
        // Both branches read the same pair of resource kinds, so the list and the codes always
        // come from one matching set.
        if (type == TYPE_ACCEPTED) {
            mResons = res.getStringArray(R.array.cancelReason);
            mResonCodes = ctx.getResources().getIntArray(
                    R.array.cancelReasonCode);

        } else {
            mResons = res.getStringArray(R.array.cancelReason2);
            mResonCodes = ctx.getResources().getIntArray(
                    R.array.cancelReasonCode2);
        }
        Log.i(TAG, "mResonCodes:" + Arrays.toString(mResonCodes));

        mSelectPosition = 0;

        mListView = (ListView) this.findViewById(R.id.lv_cancel);
        mAdapter = new CancelListAdapter(ctx);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        this.findViewById(R.id.dialog_pos_btn).setOnClickListener(this);
        this.findViewById(R.id.dialog_neg_btn).setOnClickListener(this);

    }

    /**
     * Reads the outer mResons and mSelectPosition directly, so notifyDataSetChanged is enough to
     * reflect a new selection.
     */
    private class CancelListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public CancelListAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            return mResons.length;
        }

        @Override
        public Object getItem(int position) {
            return mResons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the holder stored in their tag. Each bind must therefore reset
            // both the star and the edit-box state, as the branches below do.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_cancel_list, null);
                viewHolder.itemIv = (ImageView) convertView
                        .findViewById(R.id.item_iv);
                viewHolder.itemTv = (TextView) convertView
                        .findViewById(R.id.item_tv);
                viewHolder.itemEt = (EditText) convertView
                        .findViewById(R.id.item_et);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Example: with mSelectPosition 2, row 2 gets the bright star and every other row the
            // dark one.
            if (position == mSelectPosition) {
                viewHolder.itemIv.setImageResource(R.drawable.star_bright);
            } else {
                viewHolder.itemIv.setImageResource(R.drawable.star_dark);
            }

            // The edit box is shown only while the last row is selected; every other row hides
            // it. Each such bind adds another watcher, but every watcher just stores the same text
            // into mInputReason.
            if (position == mResons.length - 1
                    && position == mSelectPosition) {
                viewHolder.itemEt.setVisibility(View.VISIBLE);
                viewHolder.itemEt.addTextChangedListener(CancelReasonDialog.this);
                viewHolder.itemEt.requestFocus();
            }else {
                viewHolder.itemEt.setVisibility(View.GONE);
                viewHolder.itemEt.clearFocus();
            }

            // The row text comes from the same index as the reported code, keeping text and code
            // aligned.
            viewHolder.itemTv.setText(mResons[position]);

            return convertView;
        }

    }

    private class ViewHolder {
        ImageView itemIv;
        TextView itemTv;
        EditText itemEt;
    }

    public void setMyReasonDialogListener(MyReasonDialogListener listener) {
        mReasonListener = listener;
    }

    /**
     * Both callbacks are made only after the dialog has already been dismissed.
     */
    public interface MyReasonDialogListener {
        /**
         * @param reasonCode
         *            选择的原因对应的原因代码
         * @param reason
         *            如果是自定义原因，则不为null
         */
        public void onCancelPosBtnClick(int reasonCode, String reason);

        public void onCancelNegBtnClick();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Example: tapping the last of 4 rows sets mSelectPosition to 3, which equals
        // mResons.length - 1, so the rebind shows the edit box on that row.
        mSelectPosition = position;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the final text is kept; the other two watcher callbacks are not needed for that and
        // stay empty.
        mInputReason = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_neg_btn:
                // Dismissal happens before the listener call, so a listener that shows a new
                // dialog does so over a closed one.
                dismiss();
                if(mReasonListener!=null)
                    mReasonListener.onCancelNegBtnClick();
                break;

            case R.id.dialog_pos_btn:

                // The last row is the custom reason, whatever text it carries.
                if (mSelectPosition == mResons.length - 1) {// 是自定义原因
                    // Empty or never-typed text keeps the dialog open and shows a prompt toast
                    // instead of reporting.
                    if (mInputReason == null || mInputReason.isEmpty()) {
                        Toast.makeText(mContext, R.string.input_reason,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        dismiss();
                        if(mReasonListener!=null)
                            mReasonListener.onCancelPosBtnClick(
                                mResonCodes[mSelectPosition], mInputReason);
                    }

                } else {
                    // For a preset row, the code is reported with a null reason, matching the
                    // interface doc's rule that reason is set only for the custom row.
                    if(mSelectPosition>=0){
                        dismiss();
                        if(mReasonListener!=null)
                            mReasonListener.onCancelPosBtnClick(
                                    mResonCodes[mSelectPosition], null);
                    }else{
                        Toast.makeText(mContext, R.string.select_reason,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            default:
                break;
        }
    }

}
