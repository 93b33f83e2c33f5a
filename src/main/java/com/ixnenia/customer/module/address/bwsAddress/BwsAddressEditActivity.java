/*
 * Edits one saved contact. The id comes from the "bwsContactId" extra; the contact is loaded
 * through SQLOpenHelper and shown as name, phone and address. Tapping the address opens
 * BwsAddressSearchActivity, passing on the city and coordinates from the launching intent. The
 * chosen BwsAddress comes back in onActivityResult under "bwsSelectAddress" and replaces mAddress.
 * On confirm, the validated form is written back with updateBwsContactById under the same id and
 * the screen finishes.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;

/**
 * Bws地址编辑的Activity
 */

public class BwsAddressEditActivity extends TitleActivity
        implements View.OnClickListener {

    private static final String TAG = "BwsAddressEditActivity";

    // 请求获取地址
    public static final int REQUEST_GET_ADDRESS = 120098231;

    private EditText mNameEt;
    private EditText mMobileEt;
    private TextView mAddressTv;
    private Button mConfirmButton;

    /**
     * Source of the saved address text and coordinates. It is null until a contact loads or the
     * search screen returns a pick, and confirm refuses to save while it is null.
     */
    private BwsAddress mAddress;
    private SQLOpenHelper mSqlHelper;
    /**
     * Stays -1 when the intent has no "bwsContactId" extra, and that value is then passed
     * unchanged to updateBwsContactById on confirm.
     */
    private int mId = -1;

    /**
     * Used only to forward to the search screen. The coordinates default to 0.0 when the extras
     * are missing.
     */
    private String mCurrentCity;
    private double mLng;
    private double mLat;

    @Override
    public void onCreateInit(Bundle recoverBundle) {
        mSqlHelper = SQLOpenHelper.getInstance(this);

        BwsContact contact = null;
        Intent intent = getIntent();
        // The database lookup runs only when an id extra is present; otherwise the form starts
        // empty.
        if (intent.hasExtra("bwsContactId")) {
            mId = intent.getIntExtra("bwsContactId", -1);
            contact = mSqlHelper.getBwsContactById(mId);
        }

        mNameEt = (EditText) findViewById(R.id.et_name);
        mMobileEt = (EditText) findViewById(R.id.et_phone);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mAddressTv.setOnClickListener(this);

        mConfirmButton = (Button) findViewById(R.id.btn_confirm_address);
        mConfirmButton.setOnClickListener(this);

        // 初始化部分信息
        if (contact != null) {
            mNameEt.setText(contact.getName());
            mMobileEt.setText(contact.getPhone());
            mAddressTv.setText(contact.getAddress());
            // Seeding mAddress with the stored coordinates lets the user confirm without
            // re-picking an address and still keep the old location.
            mAddress = new BwsAddress(contact.getAddress(), contact.getLng(), contact.getLat());
        }

        mCurrentCity = intent.getStringExtra("currentCity");
        mLng = intent.getDoubleExtra("lng", 0.0);
        mLat = intent.getDoubleExtra("lat", 0.0);
    }

    @Override
    public String getRightBtnStr() {
        // The right title button shows no text, and onRightBtnClick below does nothing.
        return "";
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.bws_edit_address_title);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bws_address_edit;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_address:
                Intent intent = new Intent(this, BwsAddressSearchActivity.class);
                intent.putExtra("currentCity", mCurrentCity);
                intent.putExtra("lng", mLng);
                intent.putExtra("lat", mLat);
                // The picked address returns through onActivityResult under REQUEST_GET_ADDRESS.
                startActivityForResult(intent, REQUEST_GET_ADDRESS);
                break;
            case R.id.btn_confirm_address:
                // 姓名、电话、地址都填写后，更新该常用地址并关闭页面
                String name = mNameEt.getText().toString().trim();
                // Checks run in the order name, phone, address text. The first empty field shows
                // its hint and stops, so at most one toast appears per tap.
                if (name.length() <= 0) {
                    Toast.makeText(this, R.string.name_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                String mobile = mMobileEt.getText().toString().trim();

                if (mobile.length() <= 0) {
                    Toast.makeText(this, R.string.phone_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The visible text is checked before mAddress because the coordinates can only
                // come from mAddress.
                String addrDetail = mAddressTv.getText().toString().trim();
                if (addrDetail.length() <= 0) {
                    Toast.makeText(this, R.string.input_addr_detail, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mAddress != null) {
                    // The address and coordinates come from mAddress, not from the text view, so
                    // they always match the last picked or loaded location.
                    BwsContact contact = new BwsContact(name, mobile,
                            mAddress.getAddress(), mAddress.getLng(), mAddress.getLat());

                    Log.i(TAG, "updateContactById:" + mId);
                    // The update's return value is not checked, and the page finishes either way.
                    mSqlHelper.updateBwsContactById(contact, mId);
                    finish();

                } else {
                    Toast.makeText(this, R.string.input_addr_detail, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case REQUEST_GET_ADDRESS:
                // Cancelled results and results without the key are ignored. If the extra holds
                // null, mAddress becomes null and the label keeps its old text, so confirm will
                // refuse until a new pick arrives.
                if (resultCode == RESULT_OK && intent.hasExtra("bwsSelectAddress")) {
                    mAddress = intent.getParcelableExtra("bwsSelectAddress");
                    if (mAddress != null) {
                        mAddressTv.setText(mAddress.getAddress());
                    }
                }
                break;
            default:
                // Other request codes fall through to TitleActivity's handling.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }
}
