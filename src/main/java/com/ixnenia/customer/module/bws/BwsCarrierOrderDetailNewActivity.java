/*
 * Shows a new order that a carrier can still accept, with a countdown of the time left to accept
 * it. onAddView sets the remaining seconds to the accept timeout minus the accept elapsed time. It
 * then starts a Timer that lowers that count each second and posts WHAT_ELAPSED to mHandler, whose
 * handleMessage redraws the countdown. Pressing confirm sends the order id with the current
 * longitude and latitude to the model, and on success the accepted-order page opens for the same
 * order id and this one finishes. When the countdown reaches zero, the timer stops and the confirm
 * button is hidden.
 */
package com.ixnenia.customer.module.bws;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.bws.object.BwsOrder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 新建状态的订单详情
 */
public class BwsCarrierOrderDetailNewActivity extends BwsCarrierOrderDetailBaseActivity{
    private static final int SECOND = 1000;
    private static final int WHAT_ELAPSED = 12152057;

    // View
    protected TextView mTimingTv;

    //Model
    protected String mPhoneStr;
    protected int mElapse;
    protected int mTimeOut;
    protected int mLeftTime;//显示的剩余秒数，前台控制

    protected Timer mTimer;
    protected TimerTask mTimerTask;


    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        super.onCreateInit(savedInstanceState);
    }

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
        return getString(R.string.bws_accept_order);
    }

    @Override
    public void onConfirmBtnClick() {
        acceptOrder();
    }

    @Override
    public void onRightBtnClick() {

    }

    private void acceptOrder() {
        // The position is read from the app singleton at click time, so it is whatever MyApp holds
        // at that moment.
        double currentLng = MyApp.getInstance().getCurrentLng();
        double currentLat = MyApp.getInstance().getCurrentLat();
        BwsOrderDetailModel orderDetailModel = (BwsOrderDetailModel)getModel();
        // The action name is the key that onPostExecuteSuccessful switches on to recognise this
        // request.
        orderDetailModel.acceptOrder(Action.acceptOrder.name(),mOrderId,currentLng,currentLat);
    }

    @Override
    public int getStatus() {
        return BwsOrder.STATUS_NEW;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content,order);
        mAddedView = LayoutInflater.from(this).inflate(R.layout.activity_bws_carrier_order_detail_new,content,false);

        content.addView(mAddedView);

        mTimingTv = (TextView)mAddedView.findViewById(R.id.tv_time_counting);
        //根据已流逝的时间和超时时间初始化计时器
        mElapse = order.getTime().getAcceptElapseTime();
        mTimeOut = order.getTime().getAcceptTimeout();
        // For example a timeout of 300 with 120 elapsed leaves 180 seconds, shown as 02:59 after
        // the immediate first tick.
        mLeftTime = mTimeOut - mElapse;
        scheduleTimer();

        setConfirmBtnEnable(true);
    }

    /**
     * Cancels any earlier timer, task and queued ticks before starting a new one, so only one
     * countdown lowers mLeftTime. The task runs on the Timer's own thread and leaves drawing to
     * mHandler.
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

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()){
        }
        super.onBtnClick(view);
    }

    @Override
    protected void onDestroy() {
        try {
            // A null timer, when onAddView never ran, throws here; the catch lets the rest of the
            // teardown run.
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
            // Once time is up, the timer and queued ticks are cleared and the time-out text
            // replaces the countdown. The accept button is hidden, so the order can no longer be
            // accepted from this page.
            if (mTimer != null){
                mTimer.cancel();
            }
            if (mTimerTask != null){
                mTimerTask.cancel();
            }
            mHandler.removeMessages(WHAT_ELAPSED);
            mTimingTv.setText(R.string.order_time_out);
            setConfirmBtnVisible(false);
        }else {
            // Same formatting as the delivering page: 125 seconds shows 02:05 and 3725 seconds
            // shows 01:02:05.
            if (mLeftTime < 60 * 60){
                int showMinute = mLeftTime / 60;
                int showSecond = mLeftTime % 60;
                mTimingTv.setText(String.format("%d%d:%d%d", showMinute / 10, showMinute % 10,showSecond / 10,showSecond % 10));
            }else {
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
        // An action name outside Action makes valueOf throw IllegalArgumentException before super
        // runs.
        switch (Action.valueOf(action)){
            case acceptOrder:
                Intent intent = new Intent(this,BwsCarrierOrderDetailAcceptedActivity.class);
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
        super.onPostExecuteFailed(action, errorMessage);
    }
}
