/*
 * Shows a carrier's order while the goods are being delivered, with a countdown of the time left
 * to deliver and a two-step confirm flow. onAddView builds the view and sets the remaining seconds
 * to the deliver timeout minus the elapsed time. It then starts a Timer whose task lowers that
 * count each second and posts WHAT_ELAPSED to mHandler, and handleMessage redraws the countdown
 * from that message. The confirm button first swaps the common block for a sign-code input, then
 * sends the code through the model. A successful send opens the finished-order page for the same
 * order id and closes this one.
 */
package com.ixnenia.customer.module.bws;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 交货状态的订单详情
 */
public class BwsCarrierOrderDetailDeliveringActivity extends BwsCarrierOrderDetailBaseActivity{
    private static final int SECOND = 1000;
    /**
     * Message code that ties each timer tick to handleMessage; the same value is used to purge
     * queued ticks.
     */
    private static final int WHAT_ELAPSED = 12152057;

    // View
    protected TextView mOrderStatus;
    protected TextView mTimingPrompt;
    protected TextView mTimingTv;

    private EditText mSignCode;

    private LinearLayout mCommonContainer;
    private LinearLayout mInputSignCodesContainer;

    //Model
    protected String mPhoneStr;
    protected int mElapse;
    protected int mTimeOut;
    /**
     * Starts as mTimeOut minus mElapse and drops by one on each timer tick; at zero or below the
     * countdown stops.
     */
    protected int mLeftTime;//显示的剩余秒数，前台控制

    protected Timer mTimer;
    protected TimerTask mTimerTask;


    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        super.onCreateInit(savedInstanceState);
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.order_detail);
    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getConfirmBtnStr() {
        return getString(R.string.bws_goods_reached);
    }

    @Override
    public void onConfirmBtnClick() {
        String confirmBtnText = mConfirmButton.getText().toString();
        // The button's current label selects the step, so the label set in onGoodsReached is what
        // moves the flow on to sending the code.
        if (confirmBtnText.equals(getString(R.string.bws_goods_reached))){//点击了到货，显示输入验证码的界面
            onGoodsReached();
        }else if (confirmBtnText.equals(getString(R.string.confirm))){
            // An empty code is rejected with a toast and nothing is sent.
            if (TextUtils.isEmpty(mSignCode.getText())){
                Toast.makeText(this,R.string.bws_input_sign_codes_prompt,Toast.LENGTH_SHORT).show();
            }else {
                onSendSignCode(mOrderId,mSignCode.getText().toString());
            }
        }
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public int getStatus() {
        return BwsOrder.STATUS_CARRIER_ARRIVED;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content,order);
        mAddedView = LayoutInflater.from(this).inflate(R.layout.activity_bws_carrier_order_detail_delivering,content,false);
        content.addView(mAddedView);

        mCommonContainer = (LinearLayout)mAddedView.findViewById(R.id.order_deail_common_container);
        mInputSignCodesContainer = (LinearLayout) mAddedView.findViewById(R.id.input_sign_codes_container);

        mSignCode = (EditText) mInputSignCodesContainer.findViewById(R.id.sign_codes_et);

        mOrderStatus = (TextView) mAddedView.findViewById(R.id.tv_order_status);
        mOrderStatus.setText(getString(R.string.bws_sending_goods));

        mTimingPrompt = (TextView) mAddedView.findViewById(R.id.tv_time_counting_prompt);
        mTimingPrompt.setText(getString(R.string.bws_send_goods_left_time));

        mTimingTv = (TextView)mAddedView.findViewById(R.id.tv_time_counting);

        // The elapsed time is narrowed to int; for example a timeout of 600 with 100 elapsed
        // leaves 500 seconds.
        mElapse = (int) order.getTime().getDeliverElapseTime();
        mTimeOut = order.getTime().getDeliverTimeout();
        mLeftTime = mTimeOut - mElapse;
        //根据已流逝的时间和超时时间初始化计时器
        scheduleTimer();

        setConfirmBtnEnable(true);
    }

    /**
     * Cancels any earlier timer, task and queued ticks first, so a repeated call leaves one
     * countdown running. The first tick fires at once (delay 0), so with 500 seconds left the
     * first display already shows 499, that is 08:19.
     */
    protected void scheduleTimer() {
        if (mTimer != null){
            mTimer.cancel();
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
        }
        mHandler.removeMessages(WHAT_ELAPSED);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mLeftTime --;//流逝对应一个时间，一定要同步
                mHandler.sendEmptyMessage(WHAT_ELAPSED);
                Log.i(TAG,"mElapse:"+mElapse);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask,0,SECOND);
    }

    private void onGoodsReached() {
        mCommonContainer.setVisibility(View.GONE);
        mInputSignCodesContainer.setVisibility(View.VISIBLE);
        mConfirmButton.setText(getString(R.string.confirm));
    }

    private void onSendSignCode(int orderId, String signCode) {
        BwsOrderDetailModel orderDetailModel = (BwsOrderDetailModel)getModel();
        // Sends mOrderId with the code under the action name; the result comes back through
        // onPostExecuteSuccessful or onPostExecuteFailed.
        orderDetailModel.sendSignCode(Action.sendSignCode.name(),mOrderId,signCode);
    }

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()){
        }
        super.onBtnClick(view);
    }

    @Override
    protected void onDestroy() {
        // If onAddView never ran, mTimer is null and this throws; the catch lets the rest of the
        // teardown continue.
        try {
            mTimer.cancel();
            mTimerTask.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (mHandler != null)
            mHandler.removeMessages(WHAT_ELAPSED);

        mTimer = null;
        mTimerTask = null;
        super.onDestroy();
    }

    @Override
    protected void onOrderStatusFreshed(BwsOrder order) {
        super.onOrderStatusFreshed(order);
        mPhoneStr = order.getBasicOrder().getSender().getPhone();
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case WHAT_ELAPSED:
                updateUI();
                break;
        }
        return false;
    }

    private void updateUI() {
        //转换为分钟展示
        if (mLeftTime <= 0){
            // At zero or below, the timer stops and queued ticks are removed, so no later
            // countdown text overwrites the time-out message.
            if (mTimer != null){
                mTimer.cancel();
            }
            if (mTimerTask != null){
                mTimerTask.cancel();
            }
            mHandler.removeMessages(WHAT_ELAPSED);
            mTimingTv.setText(R.string.order_time_out);
        }else {
            // Under one hour the time shows as mm:ss, each field padded by printing its tens and
            // units digits; for example 125 seconds gives 02:05.
            if (mLeftTime < 60 * 60){
                int showMinute = mLeftTime / 60;
                int showSecond = mLeftTime % 60;
                mTimingTv.setText(String.format("%d%d:%d%d", showMinute / 10, showMinute % 10,showSecond / 10,showSecond % 10));
            }else {
                // One hour or more shows hh:mm:ss; for example 3725 seconds gives hour 1 and a
                // remainder of 125, so 01:02:05.
                int hour = mLeftTime / (60 * 60);
                int leftMinutesSenconds = mLeftTime - hour * 60 * 60;
                int minutes = leftMinutesSenconds / 60;
                int seconds = leftMinutesSenconds % 60;
                mTimingTv.setText(String.format("%d%d:%d%d:%d%d", hour / 10, hour % 10,minutes / 10,minutes % 10,seconds / 10,seconds% 10));
            }
        }
    }

    @Override
    public void onPostExecuteSuccessful(String action) {
        // Action.valueOf throws IllegalArgumentException for a name that is not an Action
        // constant.
        switch (Action.valueOf(action)){
            case sendSignCode:
                Intent intent = new Intent(this,BwsCarrierOrderDetailFinishedActivity.class);
                intent.putExtra("orderid",mOrderId);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        super.onPostExecuteSuccessful(action);
    }

    @Override
    public void onPostExecuteFailed(String action, String errorMessage) {
        // Turns the confirm button back on after a failed request so the code can be sent again.
        mConfirmButton.setEnabled(true);
        super.onPostExecuteFailed(action, errorMessage);
    }

}
