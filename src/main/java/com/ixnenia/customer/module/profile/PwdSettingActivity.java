/*
 * Lets the user either set a first password or change an existing one. The mode comes from the
 * "noPswd" preference. When it is true, no old password is asked for or sent. Otherwise the
 * old-password row is shown and the title becomes "modify password". The confirm button validates
 * the fields, derives the hashed values, and posts them with the account's request parameters. A
 * reported success clears "noPswd" and closes the screen.
 */
package com.ixnenia.customer.module.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PwdSettingActivity extends TitleActivity {

    private EditText mOldPwd;
    private EditText mNewPwd;
    private EditText mConfirmPwd;
    /**
     * Read once in onCreateInit, so the set-or-change mode is fixed for this activity's lifetime
     * even if the preference changes meanwhile.
     */
    private boolean mPwdMissing;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pwd_setting;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mPwdMissing = getSharedPreferences().getBoolean("noPswd", false);
        // In set mode the old-password row keeps whatever visibility the layout gives it.
        if (!mPwdMissing) {// 修改密码
            findViewById(R.id.layout_old_pwd).setVisibility(View.VISIBLE);
            setMyTitleText(getString(R.string.modify_password));
        }
        mOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        mNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.setting_password);
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                onCommittingPwd();
                break;
            default:
                super.onBtnClick(view);
                break;
        }
    }

    private void onCommittingPwd() {
        Account account = SQLOpenHelper.getInstance(this).getAccount();
        // With no stored account nothing is sent: the session variables are reset and the login
        // screen is opened.
        if (account == null) {
            KDLApplication.resetVariables();
            Util.startLoginActivity(this);
            return;
        }
        // Checks run in order, and only the first failing one shows its toast. The old password is
        // required only in change mode, followed by an empty new password, an empty confirmation,
        // and a mismatch.
        if (!mPwdMissing && mOldPwd.getText().length() <= 0) {
            Toast.makeText(this, R.string.input_old_pwd, Toast.LENGTH_SHORT).show();
        } else if (mNewPwd.getText().length() <= 0) {
            Toast.makeText(this, R.string.input_new_pwd, Toast.LENGTH_SHORT).show();
        } else if (mConfirmPwd.getText().length() <= 0) {
            Toast.makeText(this, R.string.confirm_new_pwd, Toast.LENGTH_SHORT).show();
        } else if (!mNewPwd.getText().toString().equals(mConfirmPwd.getText().toString())) {
            Toast.makeText(this, "两次输入的新密码不同", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = Util.createReqParams(account);
            if (!mPwdMissing) {// 修改密码
                // Each password is sent as 32 characters. The first 12 are taken from the MD5 of
                // the password plus one suffix, and characters 12 to 31 from the MD5 of the
                // password plus a second suffix. substring(12, 32) requires getMd5 to return at
                // least 32 characters.
                String md5_1 = Util.getMd5(mOldPwd.getText().toString() + "_Hn57^r%4n");
                md5_1 = md5_1.substring(0, 12);
                String md5_2 = Util.getMd5(mOldPwd.getText().toString() + "_shs%@AaDn2");
                md5_2 = md5_2.substring(12, 32);
                params.add("password", md5_1 + md5_2);
            }
            // The new password uses the same derivation as the old one, under the parameter "new".
            String md5_3 = Util.getMd5(mNewPwd.getText().toString() + "_Hn57^r%4n");
            md5_3 = md5_3.substring(0, 12);
            String md5_4 = Util.getMd5(mNewPwd.getText().toString() + "_shs%@AaDn2");
            md5_4 = md5_4.substring(12, 32);
            params.add("new", md5_3 + md5_4);
            params.add("phoneNum", account.getPhoneNum());
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(AppConst.HTTP_OUT_TIME);
            Log.i(TAG, AppConst.RequestLogin.ACTION_PASSWORD);
            // Every callback path below dismisses this dialog before doing anything else.
            showProgressDialog();
            httpClient.post(AppConst.RequestLogin.ACTION_PASSWORD, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dismissProgressDialog();
                    Log.i(TAG, "onSuccess:" + response.toString());
                    try {
                        // The flag is cleared only when handleRspError reports no error, so the
                        // next visit opens in change mode. On an error the screen stays open for
                        // another try.
                        if (!Util.handleRspError(PwdSettingActivity.this, response)) {
                            getSharedPreferences().edit().putBoolean("noPswd", false).commit();
                            Toast.makeText(PwdSettingActivity.this, R.string.operation_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(PwdSettingActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dismissProgressDialog();
                    Log.i(TAG, "onFailure:" + statusCode);
                    Toast.makeText(PwdSettingActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures with a plain-text body are routed to the JSON overload with a null
                    // body, so they get the same dismissal and network toast.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

}
