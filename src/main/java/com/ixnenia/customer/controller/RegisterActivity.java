/*
 * Runs two flows on one screen: registration by phone number and SMS code, and, when started with
 * FORGET_PWD set, a password reset that takes a new password with the SMS code. requestSms asks
 * the server to send a code, starts TimerCountService and begins a 60-second countdown that
 * disables the verify button. On creation the countdown resumes from TimerCountService.timeCount
 * when that is positive. register and commitPwd each validate their fields in order and pass
 * parameters to onRegister, which posts to one endpoint, stores the returned account and records
 * whether the account still lacks a password. A Timer thread decrements mTimeCount and signals
 * mHandler, which updates the button.
 */
package com.ixnenia.customer.controller;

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

import com.android.tools.Util;
import com.android.zxing.camera.CameraManager;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.service.TimerCountService;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.framework.model.Account;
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
     * Boolean intent extra; when true, onCreateInit switches to the reset layout and the confirm
     * button calls commitPwd instead of register.
     */
    public static final String FORGET_PWD = "forgetPwd";
    /** TimerTask 发送 已完成的message 给handler */
    private static final int WHAT_FINISH = 761705;
    /** TimerTask 发送 更新时间的message 给handler */
    private static final int WHAT_UPDATE_TIME = 761910;
    /** 扫描邀请码 */
    private static final int REQUEST_SCAN_CODE = 1052008;
    /** 获取验证码按钮 */
    private Button mVerifyBtn;

    /** 注册按钮 */
    private View mRegisterBtn;

    /** 确认修改密码按钮 */
    private View mConfirmBtn;

    /** 手机号输入框 */
    private EditText mPhoneNumEt;

    /** 验证码输入框 */
    private EditText mVerifyCodeEt;

    /** 邀请码输入框 */
    private EditText mInviteCodeEt;

    /** 协议选择框 */
    private CheckBox mAgreementCb;

    /** 查看协议按钮 */
    private Button mAgreementBtn;

    /** 蓝色 */
    private int mBlueColor;
    /** 黑色 */
    private int mBlackColor;

    /**
     * Built with this activity as its Callback in onCreateInit, so messages sent from the Timer
     * thread are handled in handleMessage on the main thread rather than on the timer's thread.
     */
    private Handler mHandler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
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
                    String invitePrefix = "ixnenia://invite-code/";
                    String scanResult = data.getStringExtra("scanResult");
                    if (scanResult.startsWith(invitePrefix)) {
                        mInviteCodeEt.setText(scanResult.substring(
                                invitePrefix.length()));
                    } else {
                        // Any other payload leaves the invite field unchanged and only shows a
                        // toast.
                        Toast.makeText(this, "请扫描合法的快递来二维码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        // Every request code, REQUEST_SCAN_CODE included, is still forwarded to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mHandler = new Handler(this);
        mBlackColor = RegisterActivity.this.getResources().getColor(R.color.black);
        mBlueColor = RegisterActivity.this.getResources().getColor(R.color.blue);
        mVerifyBtn = (Button) findViewById(R.id.btn_verify);
        mPhoneNumEt = (EditText) findViewById(R.id.et_mobile_num);
        mVerifyCodeEt = (EditText) findViewById(R.id.et_verify_code);
        mInviteCodeEt = (EditText) findViewById(R.id.et_invite_code);
        mAgreementCb = (CheckBox) findViewById(R.id.cb_agreement);
        mAgreementBtn = (Button) findViewById(R.id.btn_check_agreement);
        mNewPwdEt = (EditText) findViewById(R.id.et_new_pwd);
        mInviteCodeLayout = findViewById(R.id.layout_invite_code);
        mNewPwdLayout = findViewById(R.id.layout_new_pwd);
        mRegisterBtn = findViewById(R.id.btn_register);
        mConfirmBtn = findViewById(R.id.btn_confirm);
        // Reset mode hides the invite, agreement and register controls and shows the new-password
        // row and the confirm button; without the extra the layout's own visibility stays.
        if (getIntent().getBooleanExtra(FORGET_PWD, false)) {
            mInviteCodeLayout.setVisibility(View.GONE);
            mNewPwdLayout.setVisibility(View.VISIBLE);
            mRegisterBtn.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            setMyTitleText("找回密码");
            mAgreementCb.setVisibility(View.GONE);
            mAgreementBtn.setVisibility(View.GONE);
        }
        // A countdown still running from an earlier instance carries on from the service's
        // remaining value instead of restarting at 60, and the verify button is disabled again.
        mTimeCount = TimerCountService.timeCount;
        Log.i(TAG, "mTimeCount in service:" + mTimeCount);
        if (mTimeCount > 0) {
            onTimer();
        }
    }

    @Override
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.btn_verify:
                requestSms();
                break;
            case R.id.btn_confirm:
                commitPwd();
                break;
            case R.id.btn_scan_code:
                Intent scanIntent = new Intent(RegisterActivity.this, ScanActivity.class);
                // Asks the scanner for QR framing; the result returns through onActivityResult
                // under REQUEST_SCAN_CODE.
                scanIntent.putExtra("frameMode", CameraManager.FrameMode.QR);
                startActivityForResult(scanIntent, REQUEST_SCAN_CODE);
                break;
            case R.id.btn_check_agreement:
                // Opening the agreement also ticks the checkbox, which satisfies the agreement
                // check in register.
                mAgreementCb.setChecked(true);
                Intent agreementIntent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
                startActivity(agreementIntent);
                break;
            default:
                super.onBtnClick(v);
                break;
        }
    }

    private void requestSms() {
        // The number is trimmed here and in the parameters, while register and commitPwd send the
        // field text as typed.
        if (mPhoneNumEt.getText().toString().trim().length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            RequestParams params = Util.createReqParams(null);
            params.put("phoneNum", mPhoneNumEt.getText().toString().trim());
            // "secret" is the digest of the trimmed number with a fixed suffix, sent alongside the
            // number itself.
            params.put("secret", Util.getMd5(mPhoneNumEt.getText().toString().trim() + "_Aghr49#8"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10000);
            Log.i(TAG, HttpConst.RequestLogin.ACTION_REQUEST_SMS);
            Log.i(TAG, "param:" + params.toString());
            client.post(HttpConst.RequestLogin.ACTION_REQUEST_SMS, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    dismissProgressDialog();
                    Log.i(TAG, "requestSMS succ:" + jsonObject.toString());
                    try {
                        // An errno of 1 is the success code in these replies; any other value
                        // shows the server's errmsg text.
                        if (jsonObject.getInt("errno") == 1) {
                            Toast.makeText(RegisterActivity.this, getString(R.string.code_sent_to)
                                    + mPhoneNumEt.getText().toString(), Toast.LENGTH_SHORT).show();
                            // The service is started with this action alongside the local
                            // countdown, which restarts at 60; onCreateInit later reads
                            // TimerCountService.timeCount to resume.
                            Intent intent = new Intent(RegisterActivity.this, TimerCountService.class);
                            intent.setAction("com.ixnenia.customer.controller.Service.timer");
                            startService(intent);
                            mTimeCount = 60;
                            onTimer();
                        } else {
                            Toast.makeText(RegisterActivity.this, jsonObject.getString("errmsg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        Toast.makeText(RegisterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                    super.onSuccess(i, headers, jsonObject);
                }

                @Override
                public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                    Log.i(TAG, "requestSMS succ a:" + i);
                    super.onSuccess(i, headers, jsonArray);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    dismissProgressDialog();
                    Log.i(TAG, "requestSMS succ b:" + i + s);
                    Toast.makeText(RegisterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    super.onSuccess(i, headers, s);
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    dismissProgressDialog();
                    Log.i(TAG, "requestSMS fail:" + i);
                    Toast.makeText(RegisterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    super.onFailure(i, headers, throwable, jsonObject);
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // Delegates to the JSONObject overload for the dialog and the network toast,
                    // then also passes the call to the superclass.
                    Log.i(TAG, "requestSMS fail a code:" + i + " response:" + s
                            + " throwable:" + throwable.getMessage());
                    onFailure(i, headers, throwable, (JSONObject) null);
                    super.onFailure(i, headers, s, throwable);
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                    Log.i(TAG, "requestSMS fail b:" + i);
                    super.onFailure(i, headers, throwable, jsonArray);
                }
            });
        }
    }

    private void register() {
        // Checks run in the order phone, SMS code, agreement, and stop at the first failure with a
        // single toast.
        if (mPhoneNumEt.getText().length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
        } else if (mVerifyCodeEt.getText().length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.input_verify_code, Toast.LENGTH_SHORT).show();
        } else if (!mAgreementCb.isChecked()) {
            Toast.makeText(RegisterActivity.this, "需同意《快递来用户协议》", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = Util.createReqParams(null);
            params.add("phoneNum", mPhoneNumEt.getText().toString());
            params.add("smsCode", mVerifyCodeEt.getText().toString());
            // The invite code is optional and is left out of the parameters entirely when the
            // field is empty.
            if (!mInviteCodeEt.getText().toString().isEmpty()) {
                params.add("inviteCode", mInviteCodeEt.getText().toString());
            }
            onRegister(params);
        }
    }

    private void commitPwd() {
        // The order here is phone, new password, SMS code; the agreement is not checked because
        // its controls are hidden in reset mode.
        if (mPhoneNumEt.getText().length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
        } else if (mNewPwdEt.getText().length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
        } else if (mVerifyCodeEt.getText().length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.input_verify_code, Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = Util.createReqParams(null);
            params.add("phoneNum", mPhoneNumEt.getText().toString());
            // Uses the same 32-character composite encoding that PwdSettingActivity sends for the
            // old and new passwords.
            params.add("password", Util.getMd5(mNewPwdEt.getText().toString() + "_Hn57^r%4n").substring(0, 12)
                    + Util.getMd5(mNewPwdEt.getText().toString() + "_shs%@AaDn2").substring(12, 32));
            params.add("smsCode", mVerifyCodeEt.getText().toString());
            // The reset goes through the same endpoint and response handling as registration; only
            // the parameters differ.
            onRegister(params);
        }
    }

    /**
     * Both flows end here: on success it stops the countdown service, stores an Account built from
     * the reply, starts device-token registration and finishes with RESULT_OK; an errno other than
     * 1 shows errmsg and keeps the screen open.
     */
    private void onRegister(RequestParams params) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        Log.i(TAG, HttpConst.RequestLogin.ACTION_REGISTER);
        showProgressDialog();
        client.post(HttpConst.RequestLogin.ACTION_REGISTER, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                dismissProgressDialog();
                Log.i(TAG, "onSuccess:" + i);
                try {
                    if (jsonObject.getInt("errno") == 1) {
                        RegisterActivity.this.stopService(new Intent(RegisterActivity.this, TimerCountService.class));
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The account pairs the phone field text with "uid" and "token" from
                        // "data"; if a key is missing, a JSONException is thrown and reported as a
                        // parse error.
                        Account account = new Account(mPhoneNumEt.getText().toString(), dataObject.getInt("uid"),
                                dataObject.getString("token"));
                        SQLOpenHelper.getInstance(RegisterActivity.this).deleteInsertAccount(account);
                        Util.startDeviceTokenRegService(RegisterActivity.this);
                        setResult(Activity.RESULT_OK);
                        finish();
                        // finish() only schedules the close, so this still runs: when "noPswd" is
                        // true the flag is stored and ConfirmSettingPwdActivity is opened,
                        // otherwise false is written so a true value left by an earlier account is
                        // replaced.
                        if (dataObject.getBoolean("noPswd")) {
                            getSharedPreferences().edit().putBoolean("noPswd", true).commit();
                            Intent intent = new Intent(RegisterActivity.this, ConfirmSettingPwdActivity.class);
                            startActivity(intent);
                        } else {
                            getSharedPreferences().edit().putBoolean("noPswd", false).commit();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, jsonObject.getString("errmsg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    Toast.makeText(RegisterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
                super.onSuccess(i, headers, jsonObject);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                dismissProgressDialog();
                Log.i(TAG, "onFailure:" + i);
                Toast.makeText(RegisterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                super.onFailure(i, headers, throwable, jsonObject);
            }

            // JSON-array and plain-string bodies are both treated as parse failures.
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                dismissProgressDialog();
                Log.i(TAG, "onSuccess a:" + i);
                Toast.makeText(RegisterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                super.onSuccess(i, headers, jsonArray);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                dismissProgressDialog();
                Log.i(TAG, "onSuccess b:" + i);
                Toast.makeText(RegisterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                super.onSuccess(i, headers, s);
            }

            // Both non-object failure overloads reuse the JSONObject handler for dismissing the
            // dialog and showing the toast.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                onFailure(i, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                onFailure(i, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Replaced by a new instance each time onTimer runs; mTimer is also used in onDestroy.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;
    private EditText mNewPwdEt;
    private View mInviteCodeLayout;
    private View mNewPwdLayout;
    /**
     * Seconds left before another code can be requested; set by requestSms or onCreateInit,
     * decremented on the Timer thread and read in handleMessage.
     */
    private int mTimeCount;

    /**
     * Ticks every 1000 ms starting at once, and each tick decrements before it reports. From 60
     * the first label shows 59; the tick that reaches 0 sends WHAT_FINISH instead, so the label
     * goes from 1 straight to the obtain-again text.
     */
    private void onTimer() {
        mVerifyBtn.setEnabled(false);
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                --mTimeCount;
                if (mTimeCount <= 0) {
                    // Cancelling the timer and the task stops further ticks, so the finish message
                    // is the last one sent.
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
        switch (msg.what) {
            case WHAT_UPDATE_TIME:
                // The label is the remaining seconds followed by a unit suffix.
                mVerifyBtn.setText(mTimeCount + "秒");
                break;
            case WHAT_FINISH:
                mVerifyBtn.setText(getText(R.string.obtain_again));
                mVerifyBtn.setEnabled(true);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // mTimer is null when onTimer never ran, so the cancel is only attempted after a countdown
        // has started.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Removes pending tick messages so handleMessage does not touch views after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
