/*
 * Lets the user pick or type the server base URL and switch log-file output on or off, then saves
 * both to shared preferences. onCreate fills the text field and toggle from KDLApplication's
 * current values, and the preset buttons only rewrite the text field. Confirm maps the trimmed URL
 * to an environment, writes the settings and closes the screen. Nothing is saved before confirm.
 */
package com.ixnenia.framework.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.R;
import com.ixnenia.framework.model.KDLSharedPreferencesConst;

public class EngineerModeActivity extends KDLActivity {

    public final String TAG = getClass().getSimpleName();

    public EditText mEtServerUrl;
    public ToggleButton mTgbtnIsOutputLogfile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_engineer_mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both widgets start from the values KDLApplication reports now, so the screen opens
        // showing the settings currently in force.
        mEtServerUrl = (EditText)findViewById(R.id.et_server_url);
        mEtServerUrl.setText(KDLApplication.getServerUrl());

        mTgbtnIsOutputLogfile = (ToggleButton)findViewById(R.id.tgbtn_output_log);
        mTgbtnIsOutputLogfile.setChecked(KDLApplication.isOutputLogfile());
    }

    @Override
    public void onBtnClick(View v) {
        Log.i(TAG,"onBtnClick on father");
        KDLApplication application = (KDLApplication)getApplication();
        int id = v.getId();
        if (id == R.id.btn_dev_server) {
            mEtServerUrl.setText(application.getDevServerUrl());

        } else if (id == R.id.btn_test_server) {
            mEtServerUrl.setText(application.getTestServerUrl());

        } else if (id == R.id.btn_production_server) {
            mEtServerUrl.setText(application.getProductionServerUrl());

        } else if (id == R.id.btn_confirm) {
            String serverUrl = mEtServerUrl.getText().toString().trim();
            // An empty or all-whitespace URL ends the click without saving or finishing, so the
            // screen stays open.
            if(null == serverUrl || "".equals(serverUrl)) { return; }

            KDLApplication.KDLEnv newEnv;
            // A preset is matched by exact string equality after trimming. For example, the dev
            // URL with one extra trailing slash falls through to CUSTOMIZATION.
            if(application.getDevServerUrl().equals(serverUrl)) {
                newEnv = KDLApplication.KDLEnv.DEV;
            } else if(application.getTestServerUrl().equals(serverUrl)) {
                newEnv = KDLApplication.KDLEnv.TEST;
            } else if(application.getProductionServerUrl().equals(serverUrl)) {
                newEnv = KDLApplication.KDLEnv.PRODUCTION;
            } else {
                // Only a URL that matches no preset is stored under the custom key. Choosing a
                // preset leaves any earlier custom URL in place.
                getSharedPreferences().edit().putString(KDLSharedPreferencesConst.customizationServerUrl, serverUrl).commit();
                newEnv = KDLApplication.KDLEnv.CUSTOMIZATION;
            }

            // The environment is stored by its enum name, and each setting is committed in a
            // separate edit.
            getSharedPreferences().edit().putString(KDLSharedPreferencesConst.serverEVN, newEnv.name()).commit();
            getSharedPreferences().edit().putBoolean(KDLSharedPreferencesConst.isOutputLogfile, mTgbtnIsOutputLogfile.isChecked()).commit();
            finish();

        } else if (id == R.id.tgbtn_output_log) {
            // toggle state is only read when confirming
        } else {
            // Any other clicked id goes to the base class handler.
            super.onBtnClick(v);
        }
    }
}
