/*
 * Signs a user in with a phone number and password and starts registration or password recovery.
 * Both of those go through startActivityForResult with one request code. login() checks the input,
 * then sends a salted, hashed password in an asynchronous POST. A successful response stores the
 * account, marks the application as logged in and returns RESULT_OK to the caller. A successful
 * registration returns RESULT_OK the same way.
 */
package com.ixnenia.customer.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.register.RegisterActivity;
import com.ixnenia.customer.service.TimerCountService;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.activity.EngineerModeActivity;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TitleActivity{
	
	private EditText mPhoneNumEt;
	private EditText mPwdEt;
	
	/**
	 * Shared by the register and find-password launches, so onActivityResult handles both results
	 * the same way.
	 */
	private final static int REQUEST_REGISTER = 1052051;
	
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	public void onCreateInit(Bundle savedInstanceState) {
		mPhoneNumEt = (EditText)findViewById(R.id.et_mobile_num);
		// The phone field is prefilled with the stored account's number, if an account is stored.
		Account acount = SQLOpenHelper.getInstance(this).getAccount();
		if(acount != null) {
			mPhoneNumEt.setText(acount.getPhoneNum());
		}
		
		mPwdEt = (EditText)findViewById(R.id.et_pwd);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("login_page"); // 统计页面
		MobclickAgent.onResume(this); // 用于统计时长
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("login_page"); // 统计页面
		MobclickAgent.onPause(this); // 用于统计时长
		super.onPause();
	}
	
	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.login);
	}

	@Override
	public void onRightBtnClick() {
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_REGISTER:
			// A successful register or password-reset flow counts as being logged in, so this
			// screen passes RESULT_OK on to whoever started it and closes.
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBtnClick(View v) {
		switch(v.getId()){
		case R.id.btn_login:
			MobclickAgent.onEvent(this, "login_click_login"); 
			login();
			break;
		case R.id.btn_find_pwd:
			startActivityForResult(new Intent(this, RegisterActivity.class).putExtra("forgetPwd", true), REQUEST_REGISTER);
			break;
		case R.id.btn_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		default:
			super.onBtnClick(v);
			break;
		}
	}

	private void login() {
		String phoneNum = mPhoneNumEt.getText().toString().trim();
		// The checks run in this order: empty phone number, then the secret_code resource (which
		// opens the engineer mode screen instead of logging in), then empty password.
		if(phoneNum.length()<=0){
			Toast.makeText(this, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
		}else if(getResources().getString(R.string.secret_code).equals(phoneNum)){
			startActivity(new Intent(this, EngineerModeActivity.class));
		}else{
			if(mPwdEt.getText().length()<=0){
				Toast.makeText(this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
			}else{
				showProgressDialog();
				RequestParams rp = Util.createReqParams(null);
				// The request sends the field text as typed, not the trimmed value used for the
				// checks above.
				rp.add("phoneNum", mPhoneNumEt.getText().toString());
				String pwd="";
				String md5 = Util.getMd5(mPwdEt.getText().toString()+"_Hn57^r%4n");
				// The sent password is 32 characters: the first 12 come from one salted MD5 digest
				// and the remaining 20 (positions 12 to 31) from a second digest with a different
				// salt.
				pwd = md5.substring(0, 12)+Util.getMd5(mPwdEt.getText().toString()+"_shs%@AaDn2").substring(12, 32);
				rp.add("password", pwd);
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(AppConst.HTTP_OUT_TIME);
				Log.i(TAG, AppConst.RequestLogin.ACTION_LOGIN);
				client.post(AppConst.RequestLogin.ACTION_LOGIN, rp, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						dismissProgressDialog();
						Log.i(TAG, "onSuccess:"+statusCode);
						try {
							// Only the success errno leads to login. Any other errno shows the
							// server's errmsg, and a missing key lands in the JSONException
							// branch. The progress dialog was already dismissed in both cases.
							if(response.getInt("errno")==AppConst.errno.RESULT_SUCESS){
								stopService(new Intent(LoginActivity.this, TimerCountService.class));
								
								JSONObject data = response.getJSONObject("data");
								Account myAccount = new Account(mPhoneNumEt.getText().toString(),data.getInt("uid"), data.getString("token"));
								// This replaces the stored account with the new uid and token
								// before the application-wide login flag and phone number are set.
								SQLOpenHelper.getInstance(LoginActivity.this).deleteInsertAccount(myAccount);
								KDLApplication.setUserLogin(true);
								KDLApplication.setUserPhoneNumber(mPhoneNumEt.getText().toString());
								
								Util.startDeviceTokenRegService(LoginActivity.this);
								
								getSharedPreferences().edit().putBoolean("noPswd", false).commit();
								
								setResult(RESULT_OK);
								finish();
							}else{
								Toast.makeText(LoginActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show(); 
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(
							int statusCode,
							Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						dismissProgressDialog();
						Log.i(TAG, "onFailure:"+statusCode);
						Toast.makeText(LoginActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onFailure(
							int statusCode,
							Header[] headers,
							String responseString,
							Throwable throwable) {
						// Non-JSON failures are sent to the JSON overload with a null body, so
						// every failure dismisses the dialog and shows the same network toast.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});
			}
		}
		
		
		
	}


}
