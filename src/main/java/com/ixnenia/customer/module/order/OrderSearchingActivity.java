/*
 * Waybill search screen with a text field for the number. The scan button opens ScanActivity in
 * bar-code frame mode and writes the scanned text into the field when the result returns. The
 * search button only records an analytics event here. Page and session analytics are paired across
 * onResume and onPause.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.zxing.camera.CameraManager;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.scan.ScanActivity;
import com.umeng.analytics.MobclickAgent;

public class OrderSearchingActivity extends TitleActivity {

    /**
     * Tags the scanner's result so onActivityResult accepts only that result.
     */
    private static final int REQUEST_CODE = 7061300;

    private EditText mOrderNumEt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_searching;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mOrderNumEt = (EditText) findViewById(R.id.et_order_num);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("kjcx_page"); // 手动统计页面
        MobclickAgent.onResume(this); // 统计时长
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("kjcx_page");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.waybill_searching);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_order:
                MobclickAgent.onEvent(this, "kjcx_click_scan");
                Intent scanIntent = new Intent(this, ScanActivity.class);
                // Asks the scanner for its bar-code frame mode.
                scanIntent.putExtra("frameMode", CameraManager.FrameMode.BAR);
                startActivityForResult(scanIntent, REQUEST_CODE);
                break;
            case R.id.btn_searching:
                MobclickAgent.onEvent(this, "kjcx_click_ok");
                break;
            default:
                // Any other id, such as the title bar's buttons, goes to the parent.
                super.onBtnClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the code and RESULT_OK must match, and a null Intent is skipped, so a cancelled
        // scan leaves the field unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                mOrderNumEt.setText(data.getStringExtra("scanResult"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
