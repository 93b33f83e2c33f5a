/*
 * Shows a courier's name, company, star rating and company logo from the JSON string passed in the
 * data extra. onCreateInit fills in the text and a disabled rating bar, then starts this
 * activity's own run on a new thread to download the logo. run posts WHAT to mHandler, whose
 * handleMessage puts the bitmap on the ImageView. onDestroy recycles the bitmap.
 */
package com.ixnenia.customer.module.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.widget.customView.MySeekBar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierDetailActivity extends TitleActivity implements Runnable,
		Handler.Callback {

	private ImageView mIcon;
	private String mUrl;
	private Bitmap mIconBmp;
	private Handler mHandler;
	private static final int WHAT = 2012130;

	@Override
	public int getLayoutId() {
		return R.layout.bmap_btn_courier;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			String courier = intent.getStringExtra("data");
			if (courier != null && !courier.isEmpty()) {
				Log.i(TAG, courier);
				JSONObject job;
				try {
					// Any missing key throws JSONException, which skips the rest of the block,
					// including the logo download.
					job = new JSONObject(courier);
					((TextView) findViewById(R.id.tv_name))
							.setText(job.getString("name"));
					((TextView) findViewById(R.id.tv_company))
							.setText(job.getJSONObject("company").getString(
									"name"));
					MySeekBar sb = ((MySeekBar) findViewById(R.id.sb_judge));
					sb.setEnabled(false);
					// Rounded to the nearest whole step, so a star of 4.6 shows as 5; the bar is
					// disabled, which makes it display-only.
					sb.setProgress((int) Math.round(job.getDouble("star")));
					mIcon = (ImageView) findViewById(R.id.iv_icon);
					mUrl = job.getJSONObject("company").getString("logo");
					// mUrl and mHandler must be set before the thread starts because run reads
					// both. Creating the handler here makes handleMessage run on this thread
					// instead of the download thread.
					mHandler = new Handler(this);
					// Download the company logo in the background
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
	public void onRightBtnClick() {

	}

	@Override
	public String getTitleStr() {
		return getString(R.string.courier_detail);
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
		try {

			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			conn.setConnectTimeout(AppConst.HTTP_OUT_TIME);
			mIconBmp = BitmapFactory.decodeStream(conn.getInputStream());
			mHandler.sendEmptyMessage(WHAT);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT:
			mIcon.setImageBitmap(mIconBmp);
			return true;
		default:
			break;
		}
		return false;
	}
}
