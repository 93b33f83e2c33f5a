/*
 * Screen where the user types a waybill number or fills it from a barcode scan. The scan button
 * starts the scan activity in bar frame mode for a result. onActivityResult then copies the
 * returned "scanResult" extra into the number field. Page views and the two buttons are reported
 * to the analytics agent. Any other click falls through to the parent's onBtnClick.
 */
package com.ixnenia.customer.controller.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.zxing.camera.CameraManager;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.ScanActivity;
import com.ixnenia.customer.controller.TitleActivity;
import com.umeng.analytics.MobclickAgent;

public class OrderSearchingActivity extends TitleActivity {
    /**
     * Request code checked in onActivityResult to recognise the reply from the scan activity.
     */
    private static final int REQUEST_CODE = 706_13_00;
    private EditText mOrderNumEt;
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_searching;
    }
    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mOrderNumEt = (EditText)findViewById(R.id.et_order_num);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("kjcx_page"); 
        MobclickAgent.onResume(this);  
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
        switch(v.getId()){
        case R.id.btn_scan_order:
            MobclickAgent.onEvent( this, "kjcx_click_scan" ); 
            Intent scanIntent = new Intent(OrderSearchingActivity.this, ScanActivity.class);
            // Bar frame mode is passed so the scan activity frames a barcode.
            scanIntent.putExtra("frameMode", CameraManager.FrameMode.BAR);
            startActivityForResult(scanIntent, REQUEST_CODE);
            break;
        case R.id.btn_searching:
            MobclickAgent.onEvent( this, "kjcx_click_ok" );
            break;
        default:
            super.onBtnClick(v);
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three checks must pass, so a cancelled scan, another request's reply or a missing
        // intent leaves the field unchanged.
        if(resultCode==RESULT_OK && requestCode == REQUEST_CODE && data!=null){
            String result = data.getStringExtra("scanResult");
            mOrderNumEt.setText(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
