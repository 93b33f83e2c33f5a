/*
 * Lets a logged-in user either set a first password or change the current one, choosing the mode
 * from the "noPswd" preference flag. onCreateInit reads the flag once into mPwdMissing and shows
 * the old-password row only when a password already exists. The confirm button leads to
 * onCommittingPwd, which validates the fields, encodes the passwords and posts them together with
 * the account's request parameters. On a successful reply the flag is written false, a success
 * toast is shown and the activity finishes; other outcomes leave the screen open with the fields
 * as entered.
 */
package com.ixnenia.customer.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.SQLOpenHelper;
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
     * miss old pwd
     */
    private boolean mPwdMissing;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pwd_setting;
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
    public void onCreateInit(Bundle savedInstanceState) {
        // Defaults to false when the key is absent, so an unknown state is handled as change mode
        // and the old-password row is made visible.
        mPwdMissing = getSharedPreferences().getBoolean("noPswd", false);
        if (!mPwdMissing) {
            findViewById(R.id.layout_old_pwd).setVisibility(View.VISIBLE);
            setMyTitleText(getString(R.string.modify_password));
        }
        mOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        mNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
    }

    @Override
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                onCommittingPwd();
                break;
            default:
                super.onBtnClick(v);
        }
    }

    private void onCommittingPwd() {
        Account account = SQLOpenHelper.getInstance(PwdSettingActivity.this).getAccount();
        // With no stored account the user is sent to login, before any request parameters are
        // built from the account.
        if (account == null) {
            Util.startLoginActivity(PwdSettingActivity.this);
            return;
        }
        // The old password is required only in change mode; in set mode that field is ignored here
        // and is not added to the parameters.
        if (!mPwdMissing && mOldPwd.getText().length() <= 0) {
            Toast.makeText(this, R.string.input_old_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mNewPwd.getText().length() <= 0) {
            Toast.makeText(this, R.string.input_new_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mConfirmPwd.getText().length() <= 0) {
            Toast.makeText(this, R.string.confirm_new_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both entries are known to be non-empty at this point, so a mismatch here means the two
        // new entries genuinely differ.
        if (!mNewPwd.getText().toString().equals(mConfirmPwd.getText().toString())) {
            Toast.makeText(this, "两次输入的新密码不同", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = Util.createReqParams(account);
        if (!this.mPwdMissing) {
            // Each password is sent as a 32-character composite: characters 0–11 of the digest of
            // the text with one suffix, then characters 12–31 of the digest with a second suffix
            // (12 + 20 = 32). "new" and RegisterActivity's reset use the same scheme, so all of
            // them must change together.
            params.add("password", Util.getMd5(mOldPwd.getText().toString() + "_Hn57^r%4n").substring(0, 12)
                    + Util.getMd5(mOldPwd.getText().toString() + "_shs%@AaDn2").substring(12, 32));
        }
        params.add("new", Util.getMd5(mNewPwd.getText().toString() + "_Hn57^r%4n").substring(0, 12)
                + Util.getMd5(mNewPwd.getText().toString() + "_shs%@AaDn2").substring(12, 32));
        params.add("phoneNum", account.getPhoneNum());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        Log.i(TAG, HttpConst.RequestLogin.ACTION_PASSWORD);
        // Every callback below dismisses this dialog, whichever way the request ends.
        showProgressDialog();
        client.post(HttpConst.RequestLogin.ACTION_PASSWORD, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                dismissProgressDialog();
                Log.i(TAG, "onSuccess:" + jsonObject.toString());
                try {
                    // The success steps run only when Util.handleRspError returns false; a
                    // JSONException from the response is reported as a parse error instead.
                    if (!Util.handleRspError(PwdSettingActivity.this, jsonObject)) {
                        // Writing false here makes SettingActivity show the modify-password
                        // wording on its next onResume.
                        getSharedPreferences().edit().putBoolean("noPswd", false).commit();
                        Toast.makeText(PwdSettingActivity.this, R.string.operation_success,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException ex) {
                    Toast.makeText(PwdSettingActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
                super.onSuccess(i, headers, jsonObject);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                dismissProgressDialog();
                Log.i(TAG, "onFailure:" + i);
                Toast.makeText(PwdSettingActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                super.onFailure(i, headers, throwable, jsonObject);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failure with a plain string body is passed to the JSON overload, so it
                // dismisses the dialog and shows the same network toast.
                onFailure(i, headers, throwable, (JSONObject) null);
            }
        });
    }
}
