/*
 * Screen that handles new-user registration by SMS code and, when launched with the FORGET_PWD
 * extra, password reset; both flows post to the same register endpoint through onRegister.
 * requestSms checks the phone number, asks the server to send a code, starts TimerCountService and
 * begins a 60-second countdown that disables the verify button. The countdown runs on a
 * java.util.Timer thread that decrements mTimeCount and posts messages to mHandler, whose
 * handleMessage updates the button text. A successful register response stores the account, marks
 * the user logged in, finishes the activity and may open the set-password screen.
 */
package com.ixnenia.customer.module.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.zxing.camera.CameraManager;
import com.avos.avoscloud.AVInstallation;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.module.profile.ConfirmSettingPwdActivity;
import com.ixnenia.customer.module.scan.ScanActivity;
import com.ixnenia.customer.service.TimerCountService;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.rest.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends TitleActivity implements Handler.Callback {
	/**
	 * Boolean intent extra key; when true, onCreateInit switches the layout to password-reset
	 * mode.
	 */
	public static final String FORGET_PWD = "forgetPwd";

	/**
	 * Request code passed to startActivityForResult for ScanActivity and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_SCAN_CODE = 1052008;

	/**
	 * Message codes sent from the timer task to mHandler; handleMessage returns false for any
	 * other code.
	 */
	private static final int WHAT_FINISH = 761705;
	private static final int WHAT_UPDATE_TIME = 761910;
	private Button mVerifyBtn;
	private View mRegisterBtn, mConfirmBtn;
	private EditText mPhoneNumEt, mVerifyCodeEt, mInviteCodeEt, mNewPwdEt;
	private View mNewPwdLayout, mInviteCodeLayout;
	private CheckBox mAgreementCb;
	private Button mAgreementBtn;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	/**
	 * Seconds left in the SMS resend countdown; written by the timer task and read by
	 * handleMessage when WHAT_UPDATE_TIME arrives.
	 */
	private int mTimeCount;
	private int mBlackColor, mBlueColor;

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// Handler created with this activity as its Callback, so messages sent from the timer
		// thread are processed by handleMessage on the thread that created the handler.
		mHandler = new Handler(this);
		mBlackColor = getResources().getColor(R.color.black);
		mBlueColor = getResources().getColor(R.color.blue);
		mVerifyBtn = (Button) findViewById(R.id.btn_verify);
		mPhoneNumEt = (EditText) findViewById(R.id.et_mobile_num);
		mVerifyCodeEt = (EditText) findViewById(R.id.et_verify_code);
		mInviteCodeEt = (EditText) findViewById(R.id.et_invite_code);
		mAgreementCb = (CheckBox) findViewById(R.id.cb_agreement);
		mAgreementBtn = (Button) findViewById(R.id.btn_check_agreement);
		mNewPwdEt = ((EditText) findViewById(R.id.et_new_pwd));
		mInviteCodeLayout = findViewById(R.id.layout_invite_code);
		mNewPwdLayout = findViewById(R.id.layout_new_pwd);
		mRegisterBtn = findViewById(R.id.btn_register);
		mConfirmBtn = findViewById(R.id.btn_confirm);
		boolean isForgetPwd = getIntent().getBooleanExtra(FORGET_PWD, false);
		// Reset mode hides the invite code, register button and agreement controls and shows the
		// new-password field and confirm button, so the confirm button leads to commitPwd instead
		// of register.
		if (isForgetPwd) {
			mInviteCodeLayout.setVisibility(View.GONE);
			mNewPwdLayout.setVisibility(View.VISIBLE);
			mRegisterBtn.setVisibility(View.GONE);
			mConfirmBtn.setVisibility(View.VISIBLE);
			setMyTitleText("找回密码");
			mAgreementCb.setVisibility(View.GONE);
			mAgreementBtn.setVisibility(View.GONE);
		}
		// Resumes a countdown still held in TimerCountService; for example a value of 42 restarts
		// onTimer, whose immediate first tick shows 41秒.
		mTimeCount = TimerCountService.timeCount;
		Log.i(TAG, "mTimeCount in service:" + mTimeCount);
		if (mTimeCount > 0) {
			onTimer();
		}
	}

	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.register);
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SCAN_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// Only scan results that start with the invite-code URI prefix are accepted; the
				// text after the prefix fills the invite code field, and anything else just shows
				// a toast.
				String codeInfo = data.getStringExtra("scanResult");
				if (codeInfo.startsWith("ixnenia://invite-code/")) {
					String inviteCode = codeInfo.substring("ixnenia://invite-code/".length());
					mInviteCodeEt.setText(inviteCode);
				} else {
					Toast.makeText(RegisterActivity.this, "请扫描合法的快递来二维码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_verify:
			requestSms();
			break;
		case R.id.btn_scan_code:
			Intent intent = new Intent(this, ScanActivity.class);
			intent.putExtra("frameMode", CameraManager.FrameMode.QR);
			startActivityForResult(intent, REQUEST_SCAN_CODE);
			break;
		case R.id.btn_check_agreement:
			mAgreementCb.setChecked(true);
			Intent intent2 = new Intent(this, UserAgreementActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_confirm:
			commitPwd();
			break;
		// Clears the stored account and shared app state before opening LoginActivity, then closes
		// this screen.
		case R.id.btn_login:
			// 重置公共数据
			KDLSQLHelper.getInstance().deleteAccount();
			KDLApplication.resetVariables();
			Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
			break;

		default:
			super.onBtnClick(view);
			break;
		}
	}

	/**
	 * @category 请求短信
	 */
	private void requestSms() {
		// The trimmed phone number must be non-empty; the same trimmed value is sent and, with a
		// fixed suffix appended, passed through Util.getMd5 for the secret parameter.
		if (mPhoneNumEt.getText().toString().trim().length() <= 0) {
			Toast.makeText(RegisterActivity.this, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog();
			RequestParams params = Util.createReqParams(null);
			params.put("phoneNum", mPhoneNumEt.getText().toString().trim());
			params.put("secret", Util.getMd5(mPhoneNumEt.getText().toString().trim() + "_Aghr49#8"));
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			Log.i(TAG, AppConst.RequestLogin.ACTION_REQUEST_SMS);
			client.post(AppConst.RequestLogin.ACTION_REQUEST_SMS, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dismissProgressDialog();
					Log.i(TAG, "requestSMS succ:" + response.toString());
					try {
						if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
							// In the DEV server environment the response's data field is shown in
							// a toast instead of the code-sent message; the environment defaults
							// to PRODUCTION when no preference is stored.
							String env = getSharedPreferences().getString("serverEnv", KDLApplication.KDLEnv.PRODUCTION.name());
							if (env.equals(KDLApplication.KDLEnv.DEV.name())) {
								if (response.has("data")) {
									Toast.makeText(RegisterActivity.this, response.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(RegisterActivity.this, getString(R.string.code_sent_to) + mPhoneNumEt.getText().toString(), Toast.LENGTH_SHORT)
										.show();
							}
							// Starts TimerCountService and sets a fresh 60-second countdown;
							// onTimer's first tick fires without delay, so the button first reads
							// 59秒.
							Intent service = new Intent(RegisterActivity.this, TimerCountService.class);
							service.setAction("com.ixnenia.customer.controller.Service.timer");
							startService(service);
							mTimeCount = 60;
							onTimer();
						} else {
							Toast.makeText(RegisterActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(RegisterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					Log.i(TAG, "requestSMS succ a:" + statusCode);
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.i(TAG, "requestSMS succ b:" + statusCode + responseString);
					super.onSuccess(statusCode, headers, responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "requestSMS fail:" + statusCode);
					Toast.makeText(RegisterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.i(TAG, "requestSMS fail a code:" + statusCode + " response:" + responseString + " throwable:" + throwable.getMessage());
					// Routes string failures through the JSONObject overload so the progress
					// dialog is dismissed and the network toast shown; the JSONArray overload does
					// neither.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					Log.i(TAG, "requestSMS fail b:" + statusCode);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}

	/**
	 * @category 注册
	 */
	private void register() {
		// Checks run in order phone, code, agreement, and only the first failure shows a toast;
		// unlike requestSms the phone number is not trimmed here.
		if (mPhoneNumEt.getText().length() <= 0) {
			Toast.makeText(RegisterActivity.this, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
		} else if (mVerifyCodeEt.getText().length() <= 0) {
			Toast.makeText(RegisterActivity.this, R.string.input_verify_code, Toast.LENGTH_SHORT).show();
		} else if (!mAgreementCb.isChecked()) {
			Toast.makeText(RegisterActivity.this, "需同意《快递来用户协议》", Toast.LENGTH_SHORT).show();
		} else {
			// Object id of the current push installation, sent as deviceToken together with the
			// LEANCLOUD pushType.
			String deviceToken = AVInstallation.getCurrentInstallation().getObjectId();
			RequestParams params = Util.createReqParams(null);
			params.add("phoneNum", mPhoneNumEt.getText().toString());
			params.add("smsCode", mVerifyCodeEt.getText().toString());
			// inviteCode is added only when the field is not empty.
			if (!mInviteCodeEt.getText().toString().isEmpty()) {
				params.add("inviteCode", mInviteCodeEt.getText().toString());
			}
			params.add("deviceToken", deviceToken);
			params.add("pushType", String.valueOf(User.regDeviceToken.Request.type.LEANCLOUD));
			onRegister(params);
		}
	}

	private void commitPwd() {
		if (mPhoneNumEt.getText().length() <= 0) {
			Toast.makeText(RegisterActivity.this, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
		} else if (mNewPwdEt.getText().length() <= 0) {
			Toast.makeText(RegisterActivity.this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
		} else if (mVerifyCodeEt.getText().length() <= 0) {
			Toast.makeText(RegisterActivity.this, R.string.input_verify_code, Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = Util.createReqParams(null);
			params.add("phoneNum", mPhoneNumEt.getText().toString());
			// The password parameter joins two Util.getMd5 results of the new password with
			// different suffixes: characters 0 to 11 of the second and 12 to 31 of the first,
			// giving 12 + 20 = 32 characters; the first result must be at least 32 characters or
			// substring throws.
			String newPwdMd5 = Util.getMd5(mNewPwdEt.getText().toString() + "_shs%@AaDn2");
			newPwdMd5 = Util.getMd5(mNewPwdEt.getText().toString() + "_Hn57^r%4n").substring(0, 12) + newPwdMd5.substring(12, 32);
			params.add("password", newPwdMd5);
			params.add("smsCode", mVerifyCodeEt.getText().toString());
			// Password reset posts to the same endpoint as registration, and its response goes
			// through the same handling.
			onRegister(params);
		}
	}

	private void onRegister(RequestParams params) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(AppConst.HTTP_OUT_TIME);
		Log.i(TAG, AppConst.RequestLogin.ACTION_REGISTER);
		showProgressDialog();
		client.post(AppConst.RequestLogin.ACTION_REGISTER, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dismissProgressDialog();
				Log.i(TAG, "onSuccess:" + statusCode);
				try {
					if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
						// Stops TimerCountService once the server accepts the request.
						stopService(new Intent(RegisterActivity.this, TimerCountService.class));
						/* 更新公共数据 */
						JSONObject data = response.getJSONObject("data");
						// The account is built from the typed phone number plus uid and token from
						// data, and replaces the stored account through deleteInsertAccount.
						Account account = new Account(mPhoneNumEt.getText().toString(), data.getInt("uid"), data.getString("token"));
						SQLOpenHelper.getInstance(RegisterActivity.this).deleteInsertAccount(account);
						KDLApplication.setUserLogin(true);
						KDLApplication.setUserPhoneNumber(mPhoneNumEt.getText().toString());
						Util.startDeviceTokenRegService(RegisterActivity.this);
						setResult(Activity.RESULT_OK);
						// finish is called before noPswd is read, so the rest of this callback
						// still runs; if noPswd is missing, getBoolean throws and the JSON error
						// toast appears with the login state already saved.
						finish();
						// noPswd is stored in shared preferences; when true the user is sent to
						// ConfirmSettingPwdActivity.
						boolean noPwd = data.getBoolean("noPswd");
						if (noPwd) {
							getSharedPreferences().edit().putBoolean("noPswd", true).commit();
							startActivity(new Intent(RegisterActivity.this, ConfirmSettingPwdActivity.class));
						} else {
							getSharedPreferences().edit().putBoolean("noPswd", false).commit();
						}
					} else {
						Toast.makeText(RegisterActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(RegisterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dismissProgressDialog();
				Log.i(TAG, "onFailure:" + statusCode);
				Toast.makeText(RegisterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Log.i(TAG, "onFailure:" + statusCode);
				Toast.makeText(RegisterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				dismissProgressDialog();
				Log.i(TAG, "onFailure:" + statusCode);
				Toast.makeText(RegisterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Disables the verify button and schedules a task every 1000 ms with no initial delay; each
	 * run decrements mTimeCount and, on reaching 0 or less, cancels the timer and sends
	 * WHAT_FINISH, otherwise WHAT_UPDATE_TIME.
	 */
	private void onTimer() {
		mVerifyBtn.setEnabled(false);
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				mTimeCount--;
				if (mTimeCount <= 0) {
					mTimer.cancel();
					mTimerTask.cancel();
					mHandler.sendEmptyMessage(WHAT_FINISH);
				} else {
					mHandler.sendEmptyMessage(WHAT_UPDATE_TIME);
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		switch (msg.what) {
		case WHAT_FINISH:
			// Countdown finished: the button is re-enabled with the obtain-again text so a new
			// code can be requested.
			mVerifyBtn.setText(getText(R.string.obtain_again));
			mVerifyBtn.setEnabled(true);
			break;
		case WHAT_UPDATE_TIME:
			mVerifyBtn.setText(mTimeCount + "秒");
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer and removes pending messages so no tick reaches handleMessage after
		// the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
