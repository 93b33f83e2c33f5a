/*
 * Shows a courier's name, company and rating from a JSON string passed in the "data" extra, and
 * loads the company logo. onCreateInit parses the JSON, fills the views, then starts a background
 * thread that runs run(). run() downloads the logo and decodes it into mIconBmp, then posts WHAT
 * to mHandler. mHandler was created on the thread that called onCreateInit, and its handleMessage
 * sets the bitmap on mIcon; onDestroy recycles the bitmap.
 */
package com.ixnenia.customer.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.view.MySeekBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierDetailActivity extends TitleActivity implements Runnable,
		Handler.Callback {

	/**
	 * Message code that run() sends and handleMessage recognises.
	 */
	private static final int WHAT = 2012130;
	private ImageView mIcon;
	private String mUrl;
	private Bitmap mIconBmp;
	private Handler mHandler;

	@Override
	public int getLayoutId() {
		return R.layout.bmap_btn_courier;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			String data = intent.getStringExtra("data");
			if (data != null && !data.isEmpty()) {
				Log.i(TAG, data);
				try {
					JSONObject job = new JSONObject(data);
					((TextView) findViewById(R.id.tv_name)).setText(job
							.getString("name"));
					((TextView) findViewById(R.id.tv_company)).setText(job
							.getJSONObject("company").getString("name"));
					MySeekBar sb = (MySeekBar) findViewById(R.id.sb_judge);
					sb.setEnabled(false);
					// The rating is rounded to the nearest whole step: a star of 4.5 becomes 5 and
					// 4.4 becomes 4.
					sb.setProgress((int) Math.round(job.getDouble("star")));
					mIcon = (ImageView) findViewById(R.id.iv_icon);
					mUrl = job.getJSONObject("company").getString("logo");
					// The handler must exist before the thread starts, because run() posts to it.
					// A JSONException on any field above stops before the download begins.
					mHandler = new Handler(this);
					new Thread(this).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.courier_detail);
	}

	@Override
	public void onRightBtnClick() {

	}

	@Override
	protected void onDestroy() {
		if (mIconBmp != null) {
			mIconBmp.recycle();
			mIconBmp = null;
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			is = conn.getInputStream();
			// decodeStream may return null for undecodable data, and the message is still sent; an
			// IOException skips the message entirely.
			mIconBmp = BitmapFactory.decodeStream(is);
			mHandler.sendEmptyMessage(WHAT);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case WHAT:
			// Runs on the handler's thread, so the view is touched only there and not on the
			// download thread.
			mIcon.setImageBitmap(mIconBmp);
			result = true;
			break;
		}
		return result;
	}

}
