package com.ixnenia.customer.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.order.OrderListActivity;
import com.ixnenia.customer.controller.order.OrderSearchingActivity;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends TitleActivity {

	private static final int REQUEST_LOGOUT = 8202229;
	
	private SharedPreferences mSP;
	private View mNotiNodeIv;
	private View mOtherNodeIv;
	private WebView mAdWeb;
	private boolean mDestried;

	@Override
	public int getLayoutId() {
		return R.layout.activity_personal_center;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// Account number init
		((TextView) findViewById(R.id.tv_account_num)).setText(SQLOpenHelper.getInstance(this).getAccount().getPhoneNum());
		
		mNotiNodeIv = findViewById(R.id.iv_noti_node);
		mOtherNodeIv = findViewById(R.id.iv_other_node);
		mAdWeb = (WebView) findViewById(R.id.web_ad);
		
		mSP = getSharedPreferences();
		
		onGetAdvert();
		onCheckNotiState();
	}
	
	private void onCheckNotiState() {
		final Account account = SQLOpenHelper.getInstance(this).getAccount();
		
		RequestParams params = Util.createReqParams(account);
		AsyncHttpClient client = new AsyncHttpClient();
		Log.i(TAG, "params:" + params.toString());
		client.setTimeout(10000);
		client.post(HttpConst.RequestNotification.ACTION_HAS_UNREAD, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.i(TAG, "onSuccess:" + response.toString());
							if (response.getInt("errno") == 1) {
								int hasUnread = response.getJSONObject("data").getInt("hasUnread");
								if (hasUnread == NotiCenterActivity.TYPE_HAS_UNREAD) {
									mSP.edit().putBoolean("newNoti", true).commit();
									
									if (!mDestried) {
										mNotiNodeIv.setVisibility(View.VISIBLE);
									}
								}
							} else {
								Log.i(TAG, "onGetAdvert error:" + response.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Log.i(TAG, "onFailure:" + errorResponse);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	
	private void onGetAdvert() {
		final Account account = SQLOpenHelper.getInstance(this).getAccount();
		
		RequestParams params = Util.createReqParams(account);
		AsyncHttpClient client = new AsyncHttpClient();
		Log.i(TAG, "params:" + params.toString());
		client.setTimeout(10000);
		client.post(HttpConst.RequestAdvert.ACTION_GET_ON_HOME, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.i(TAG, "onSuccess:" + response.toString());
							if (response.getInt("errno") == 1) {
								String htmlData = response.getJSONObject("data").getString("html");
								if (htmlData != null && !htmlData.isEmpty()) {
									try {
										mAdWeb.loadData(URLEncoder.encode(htmlData, "utf-8"), "text/html", "utf-8");
										mAdWeb.setVisibility(View.VISIBLE);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							} else {
								Log.i(TAG, "onGetAdvert error:" + response.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Log.i(TAG, "onFailure:" + errorResponse);
						Toast.makeText(PersonalCenterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	@Override
	protected void onResume() {
		if (!mSP.getBoolean("noPswd", false)) {
			((Button)findViewById(R.id.btn_setting_pwd)).setText(R.string.modify_password);
			findViewById(R.id.iv_setting_pwd).setVisibility(View.GONE);// Hide new icon if already setting password
		}
		
		if (mSP.getBoolean("newNoti", true)) {
			mNotiNodeIv.setVisibility(View.VISIBLE);
		}else {
			mNotiNodeIv.setVisibility(View.GONE);
		}
		if (mSP.getBoolean("newOther", true)) {
			mOtherNodeIv.setVisibility(View.VISIBLE);
		}else {
			mOtherNodeIv.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mDestried = true;
		super.onDestroy();
	}

	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.personal_center);
	}

	@Override
	public void onRightBtnClick() {

	}
	
	@Override
	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_order_manage:
			startActivity(new Intent(this, OrderListActivity.class));
			break;
		case R.id.btn_address_manage:
			startActivity(new Intent(this, AddressListActivity.class));
			break;
		case R.id.btn_noti_center:
			mSP.edit().putBoolean("newNoti", false).commit();
			startActivity(new Intent(this, NotiCenterActivity.class));
			break;
		case R.id.btn_delivery_query:
			startActivity(new Intent(this, OrderSearchingActivity.class));
			break;
		case R.id.btn_others:
			mSP.edit().putBoolean("newOther", false).commit();
			startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_LOGOUT);
			break;
		default:
			super.onBtnClick(view);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGOUT && resultCode == RESULT_OK) {// When account logout, the activity will not exist.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
