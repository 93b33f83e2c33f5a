/*
 * Settings screen that shows the app version, shows the server URL outside production, and offers
 * password, feedback, version-upgrade and logout entries. onCreateInit starts a Version.Check
 * post. onHasNewVersion and onNoNewVersion switch between the "New" badge and the arrow icon on
 * the upgrade button, and onResume reapplies one of them from the hasNewVersion preference. Logout
 * clears the stored account and the carrier state, both in KDLApplication and in preferences,
 * stops location reporting and finishes with RESULT_OK.
 */
package com.ixnenia.customer.module.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.upgrade.Version;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.framework.KDLApplication;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class SettingActivity extends TitleActivity {
    private SharedPreferences mSP;
    private BadgeView mBvVersion;
    private Button mBtnVersionUpgrade;
    private FeedbackAgent mFeedbackAgent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mSP = getSharedPreferences();
        // The badge is attached to the upgrade button and is shown or hidden by the two version
        // callbacks.
        mBvVersion = new BadgeView(this, findViewById(R.id.btn_version_upgrade));
        mBvVersion.setBadgePosition(8);
        mBvVersion.setText("New");
        mBtnVersionUpgrade = (Button) findViewById(R.id.btn_version_upgrade);
        mFeedbackAgent = new FeedbackAgent(this);
        mFeedbackAgent.sync();
        // If the package lookup throws, the version label keeps its layout text.
        try {
            ((TextView) findViewById(R.id.tv_version_num)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs once per creation. The badge state itself is refreshed in onResume from
        // preferences.
        checkVersion();
    }

    @Override
    public void onHasNewVersion() {
        // With a new version, the arrow icon is removed and the badge takes its place;
        // onNoNewVersion does the reverse.
        mBtnVersionUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (mBvVersion != null) {
            mBvVersion.show();
        }
        super.onHasNewVersion();
    }

    @Override
    public void onNoNewVersion() {
        if (mBvVersion != null) {
            mBvVersion.hide();
        }
        mBtnVersionUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_dark, 0);
        super.onNoNewVersion();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("other_page"); // 统计页面
        MobclickAgent.onResume(this);
        // Outside production, the server URL is shown so the environment in use is visible.
        if (KDLApplication.KDLEnv.PRODUCTION == getEnv()) {
            findViewById(R.id.tv_env).setVisibility(View.GONE);
        } else {
            TextView tvEnv = (TextView) findViewById(R.id.tv_env);
            tvEnv.setText(KDLApplication.getServerUrl());
            tvEnv.setVisibility(View.VISIBLE);
        }
        // 如果不是三方登录则需要显示修改登录密码按钮
        if (!mSP.getBoolean("noPswd", false)) {
            ((Button) findViewById(R.id.btn_setting_pwd)).setText(R.string.modify_password);
            findViewById(R.id.iv_setting_pwd).setVisibility(View.GONE);
        }
        // Read on every resume, so a hasNewVersion value stored while this screen was hidden shows
        // when it returns.
        if (mSP.getBoolean("hasNewVersion", false)) {
            onHasNewVersion();
        } else {
            onNoNewVersion();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("other_page"); // 统计页面
        MobclickAgent.onPause(this);
        super.onPause();
    }


    private void checkVersion() {
        Version.Check check = new Version.Check(this);
        check.post();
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
    public void onBtnClick(View view) {
        switch (view.getId()) {
            // 修改密码
            case R.id.btn_setting_pwd:
                startActivity(new Intent(this, PwdSettingActivity.class));
                break;
            case R.id.btn_feedback:
                // 反馈
                MobclickAgent.onEvent(this, "other_click_feedback");
                mFeedbackAgent.startFeedbackActivity();
                break;
            case R.id.btn_version_upgrade:
                MobclickAgent.onEvent(this, "other_click_update");
                // 从系统设置页面进入则必须更新
                mSP.edit().putBoolean("notUpdate", false).commit();
                if (mSP.getBoolean("hasNewVersion", false)) {
                    // 重置检查时间
                    mSP.edit().putLong("versionCheckTime", System.currentTimeMillis()).commit();
                } else {
                    onNoNewVersion();
                    Toast.makeText(this, R.string.already_latest_version, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_logout:
                // Nothing is cleared until the positive button is pressed; cancel just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.logout_account)
                        .setPositiveButton(R.string.logout,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SQLOpenHelper.getInstance(SettingActivity.this).deleteAccount();
                                        KDLApplication.setUserLogin(false);//将登录状态置为false
                                        KDLApplication.setUserPhoneNumber("");//将手机号清空
                                        KDLApplication.setBwsCarrierStatus(KDLApplication.CarrierStatus.nonCarrier);//将带我送状态置为未注册
                                        KDLApplication.setIsBwsCarrierWorking(false);//将带我送接单状态置为无法接收订单
                                        // Writes nonCarrier's value and a false working flag to
                                        // preferences, so the cleared carrier state is still there
                                        // after the process restarts.
                                        getSharedPreferences().edit().putInt("bwsCarrierStatus", KDLApplication.CarrierStatus.nonCarrier.value()).putBoolean("isCarrierWorking", false).commit();
                                        MyApp.getInstance().stopReportCarrierLocation();
                                        // RESULT_OK lets a caller that started this screen for a
                                        // result know the user logged out.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }).setNegativeButton(R.string.cancel, null);
                builder.create().show();
                break;
            default:
                super.onBtnClick(view);
                break;
        }
    }

}
