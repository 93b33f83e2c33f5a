/*
 * Settings hub that opens password setting, user feedback and a version check, and logs out after
 * confirmation by deleting the stored account. onResume refreshes state that other screens can
 * change: the environment label, the password button wording from "noPswd", and the new-version
 * marker from "hasNewVersion". Page analytics start in onResume and end in onPause under the same
 * page name. Confirmed logout finishes with RESULT_OK for the caller.
 */
package com.ixnenia.customer.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.rest.Version;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

/**
 * 设置界面
 * 用户反馈,修改密码,版本更新,退出登录
 */
public class SettingActivity extends TitleActivity {

    private FeedbackAgent mFeedbackAgent;

    private View mNewVersionIc;

    private SharedPreferences mSP;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.setting);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mNewVersionIc = findViewById(R.id.iv_newversion);
        mSP = getSharedPreferences();
        mFeedbackAgent = new FeedbackAgent(SettingActivity.this);
        mFeedbackAgent.sync();

        //设置当前版本号
        try {
            TextView versionTv = (TextView) findViewById(R.id.tv_version_num);
            // Flag 0 asks for no extra package details, since only versionName is shown; on
            // NameNotFoundException the label keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionTv.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("other_page"); //统计页面
        MobclickAgent.onResume(this);
        // Production hides the environment label; any other environment shows the server URL in
        // it.
        if (KDLApplication.KDLEnv.PRODUCTION == getEnv()) {
            findViewById(R.id.tv_env).setVisibility(View.GONE);
        } else {
            TextView tvEnv = (TextView) findViewById(R.id.tv_env);
            tvEnv.setText(KDLApplication.getServerUrl());
            tvEnv.setVisibility(View.VISIBLE);
        }
        // Checked on every resume, so returning from PwdSettingActivity after it clears "noPswd"
        // switches the button to the modify wording and hides the indicator; nothing here switches
        // it back, so the set-password look comes only from the layout.
        if (!mSP.getBoolean("noPswd", false)) {
            Button btnPwd = (Button) findViewById(R.id.btn_setting_pwd);
            btnPwd.setText(R.string.modify_password);
            findViewById(R.id.iv_setting_pwd).setVisibility(View.GONE);
        }
        // The marker's visibility follows "hasNewVersion" both ways and is rechecked on each
        // resume.
        if (mSP.getBoolean("hasNewVersion", false)) {
            mNewVersionIc.setVisibility(View.VISIBLE);
        } else {
            mNewVersionIc.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("other_page"); //统计页面
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_pwd:
                Intent intent = new Intent(SettingActivity.this, PwdSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_feedback:
                MobclickAgent.onEvent(this, "other_click_feedback");
                //用户反馈
                mFeedbackAgent.startFeedbackActivity();
                break;
            case R.id.btn_version_upgrade:
                MobclickAgent.onEvent(this, "other_click_update");
                //检查版本更新
                mSP.edit().putBoolean("notUpdate", false).commit();
                checkVersion();
                break;
            case R.id.btn_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(R.string.logout_account);
                builder.setPositiveButton(R.string.logout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button deletes the account; the cancel button
                                // has a null listener and just closes the dialog.
                                SQLOpenHelper.getInstance(SettingActivity.this).deleteAccount();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
                break;
            default:
                super.onBtnClick(v);
        }
    }

    private void checkVersion() {
        Version.Check check = new Version.Check(SettingActivity.this);
        check.post();
    }
}
