/*
 * Shows the tracking steps of one order's waybill. onCreateInit reads the order id from the
 * ORDER_ID extra, attaches a WaybillAdapter to the list and posts a Track.find request. On success
 * the adapter is given the returned JSON array; when it accepts the array, a message to this
 * activity's Handler triggers notifyDataSetChanged.
 */
package com.ixnenia.customer.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.framework.adapter.WaybillAdapter;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.rest.Track;

import org.json.JSONArray;

public class WaybillTrackActivity extends TitleActivity implements Handler.Callback {
    public static final String ORDER_ID = "orderId";

    private final static int WHAT_UPDATE_WAYBILL = 11011602;

    private ListView mListView;
    private WaybillAdapter mAdapter;
    private Handler mHandler;
    private Context mContext = this;

    @Override
    public int getLayoutId() {
        return R.layout.activity_waybill_track;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceStatus) {
        Intent intent = getIntent();
        // Without the extra, the request is sent with AppConst.IDLE_ID.
        int orderId = intent.getIntExtra(ORDER_ID, AppConst.IDLE_ID);
        mAdapter = new WaybillAdapter(this);
        mListView = (ListView)findViewById(R.id.lv_waybill);
        mListView.setAdapter(mAdapter);

        // The Handler uses this activity as its callback, so WHAT_UPDATE_WAYBILL is handled in
        // handleMessage on the thread that created it.
        mHandler = new Handler(this);
        new TrackFind(orderId).post();
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.waybill_track);
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public void onRightBtnClick() {

    }
    private class TrackFind extends Track.find {
        public TrackFind(int orderId) {
            super(orderId, WaybillTrackActivity.this);
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse respData) {
            JSONArray waybillTrackJSONArray = respData.getDataArray();
            // updateWaybillTracks returns false when it cannot take the array. In that case only a
            // parse toast is shown and the list is left unchanged, and super still runs in both
            // cases.
            if (mAdapter.updateWaybillTracks(waybillTrackJSONArray)){
                mHandler.sendEmptyMessage(WHAT_UPDATE_WAYBILL);
            } else {
                Toast.makeText(mContext, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
            }
            super.onHttpResultSuccess(respData);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_UPDATE_WAYBILL:
                mAdapter.notifyDataSetChanged();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }
}
