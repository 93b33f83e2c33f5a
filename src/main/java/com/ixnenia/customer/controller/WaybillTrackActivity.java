/*
 * Shows the tracking history of one order in a list. onCreateInit reads the order id from the
 * launching intent, binds a WaybillAdapter to the list view and posts a Track.Find request for
 * that id. On success the response's data array goes to the adapter. If the adapter accepts it, a
 * message through mHandler makes handleMessage refresh the list; if not, a parse-error toast is
 * shown.
 */
package com.ixnenia.customer.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.framework.adapter.WaybillAdapter;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.rest.Track;

import org.json.JSONArray;

/**
 * 运单轨迹页
 * 
 * 
 */
public class WaybillTrackActivity extends TitleActivity implements Handler.Callback {

	public static final String ORDER_ID = "orderId";

	private static final int WHAT_UPDATE_WAYBILL = 11011602;

	private Context mContext = this;
	private ListView mListView;
	private WaybillAdapter mAdapter;
	private Handler mHandler;

	@Override
	public int getLayoutId() {
		return R.layout.activity_waybill_track;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// When the caller gave no ORDER_ID extra, HttpConst.IDLE_ID is used and the request is
		// still posted with it.
		int orderId = intent.getIntExtra(ORDER_ID, HttpConst.IDLE_ID);
		mAdapter = new WaybillAdapter(this);
		mListView = (ListView) findViewById(R.id.lv_waybill);
		mListView.setAdapter(mAdapter);
		// Created before the request is posted, because the success callback sends its refresh
		// message through this handler.
		mHandler = new Handler(this);
		new TrackFind(orderId).post();
	}

	private class TrackFind extends Track.Find {

		public TrackFind(int orderId) {
			super(orderId, WaybillTrackActivity.this);
		}
		
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			JSONArray waybillTrackJSONArray = response.getDataArray();
			// updateWaybillTracks returns false when the array could not be parsed. In that case
			// the list is not refreshed.
			if (mAdapter.updateWaybillTracks(waybillTrackJSONArray)) 
				mHandler.sendEmptyMessage(WHAT_UPDATE_WAYBILL);
			else 
				Toast.makeText(mContext, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
			super.onHttpResultSuccess(response);
		}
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

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_UPDATE_WAYBILL:
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Returning false passes the message on to the Handler's own handleMessage, which is not
		// overridden here.
		return false;
	}

}
