/*
 * Shows a finished order, with a finished label and the formatted delivery time taken from the
 * order. onOrderStatusFreshed stores that time, and onAddView copies it into the added block only
 * if it was stored first and is not empty. The confirm and right buttons do nothing on this page.
 */
package com.ixnenia.customer.module.bws;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;

/**
 * 已完成
 */
public class BwsCarrierOrderDetailFinishedActivity extends BwsCarrierOrderDetailBaseActivity {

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
        return BwsOrder.STATUS_GOODS_ARRIVED;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content, order);
        mAddedView = LayoutInflater.from(this).inflate(R.layout.activity_bws_carrier_order_detail_finished,content,false);
        content.addView(mAddedView);

        mOrderStatus = (TextView) mAddedView.findViewById(R.id.tv_order_status);
        mOrderStatus.setText(getString(R.string.bws_finished_order));

        mTimingPrompt = (TextView) mAddedView.findViewById(R.id.tv_time_counting_prompt);
        mTimingPrompt.setText(getString(R.string.bws_order_finished_time));

        mTimingTv = (TextView)mAddedView.findViewById(R.id.tv_time_counting);
        // A null or empty time string leaves the time view with whatever text its layout gives it.
        if (!TextUtils.isEmpty(mTimingStr)){
            mTimingTv.setText(mTimingStr);
        }
    }

    @Override
    protected void onOrderStatusFreshed(BwsOrder order) {
        super.onOrderStatusFreshed(order);
        // Only cached here; a refresh after onAddView has run does not update the shown time.
        mTimingStr = order.getTime().getFormatDeliverTime();
    }

}
