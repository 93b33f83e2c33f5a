/*
 * Shows a company's name, address, phone number and opening-time description, parsed from a JSON
 * string in the "data" intent extra. Tapping the phone button opens the dialer with the number
 * shown on the button.
 */
package com.ixnenia.customer.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetailActivity extends TitleActivity {

    private Button mCallBtn;

    @Override
    public int getLayoutId() {
        return R.layout.bmap_btn_company;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            String stringData = intent.getStringExtra("data");
            if (stringData != null && !stringData.isEmpty()) {
                Log.i(TAG, stringData);
                // A missing key or wrong type throws JSONException, which is caught and printed.
                // Views set before the failing key keep their new text, and the rest keep their
                // layout defaults.
                try {
                    JSONObject job = new JSONObject(stringData);
                    ((TextView) findViewById(R.id.tv_company_name)).setText(job.getString("name"));
                    ((TextView) findViewById(R.id.tv_company_address)).setText(job.getString("address"));
                    mCallBtn = (Button) findViewById(R.id.btn_call_phone);
                    mCallBtn.setText(job.getString("phone"));
                    ((TextView) findViewById(R.id.tv_open_time)).setText(job.getJSONObject("openingTime").getString("desc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getRightBtnStr() {
        // Returns null for the right button text, and onRightBtnClick does nothing.
        return null;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.company_detail);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_phone:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. The number is read from the button's text, which onCreateInit set from the
                // "phone" field.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((Button) v).getText().toString())));
                return;
            default:
                super.onBtnClick(v);
                break;
        }

    }
}
