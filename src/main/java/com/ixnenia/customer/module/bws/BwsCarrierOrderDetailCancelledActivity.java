/*
 * Shows an order that the carrier cancelled. The base activity builds the shared page, and
 * onAddView adds a block with a cancelled label and the cancellation time. onOrderStatusFreshed
 * stores the formatted cancel time from the refreshed order, and onAddView reads that stored
 * value. The time therefore appears only if that refresh ran before the view was added. The
 * confirm and right buttons do nothing on this page.
 */
package com.ixnenia.customer.module.bws;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;

public class BwsCarrierOrderDetailCancelledActivity extends BwsCarrierOrderDetailBaseActivity {


    // View
    private TextView mOrderStatus;
    private TextView mTimingPrompt;
    private TextView mTimingTv;

    //Model
    private String mTimingStr;


    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.order_detail);
    }

    @Override
    public String getConfirmBtnStr() {
        return "";
    }

    @Override
    public void onConfirmBtnClick() {

    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public int getStatus() {
        // Order status code this page stands for.
        return BwsOrder.STATUS_CANCEL_BY_CARRIER;
    }


    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content, order);
        mAddedView = LayoutInflater.from(this).inflate(R.layout.activity_bws_carrier_order_detail_cancelled,content,false);
        content.addView(mAddedView);

        mOrderStatus = (TextView) mAddedView.findViewById(R.id.tv_order_status);
        mOrderStatus.setText(getString(R.string.order_cancelled));

        mTimingPrompt = (TextView) mAddedView.findViewById(R.id.tv_time_counting_prompt);
        mTimingPrompt.setText(getString(R.string.bws_order_cancelled_time));

        mTimingTv = (TextView)mAddedView.findViewById(R.id.tv_time_counting);
        // A null or empty time string leaves the time view with whatever text its layout gives it.
        if (!TextUtils.isEmpty(mTimingStr)){
            mTimingTv.setText(mTimingStr);
        }
    }

    @Override
    protected void onOrderStatusFreshed(BwsOrder order) {
        super.onOrderStatusFreshed(order);
        // The time is only stored here; onAddView copies it into the view, so a refresh after the
        // view exists does not change the shown text.
        mTimingStr = order.getTime().getmFormatCancelTime();
    }
}
