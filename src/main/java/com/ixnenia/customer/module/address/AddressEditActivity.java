/*
 * Add-or-edit screen for one saved contact, built on the address form. An intent with
 * modifyContact true and an id puts it in edit mode, and the stored contact is loaded into the
 * form once the city data is ready. Saving validates the fields, then inserts a new row or updates
 * the row with that id, and returns RESULT_OK.
 */
package com.ixnenia.customer.module.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.address.object.MyContact;
import com.ixnenia.customer.utils.SQLOpenHelper;

public class AddressEditActivity extends AddressBaseActivity {

    private int mId;
    public static final String MODIFY_CONTACT = "modifyContact";
    /**
     * Marks add mode. If modifyContact is true but the intent carries no id, the screen also stays
     * in add mode.
     */
    private static final int IDLE_ID = -1;

    @Override
    public void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        mId = IDLE_ID;
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(MODIFY_CONTACT, false)) {
            mId = intent.getIntExtra("id", IDLE_ID);
            Log.i(TAG, "id:" + mId);
        }
        // Picks one of four titles from the mode and the contact type; for example, editing a
        // receiver shows edit_receiver. Any type other than TYPE_RECEIVER counts as sender.
        setMyTitleText(getText((IDLE_ID == mId ? (getContactType() == MyContact.TYPE_RECEIVER ? R.string.add_receiver
                : R.string.add_sender)
                : (getContactType() == MyContact.TYPE_RECEIVER ? R.string.edit_receiver
                        : R.string.edit_sender))));
    }

    @Override
    public String getRightBtnStr() {
        return getString(R.string.save);
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.address_detail);
    }

    @Override
    public void onRightBtnClick() {
        // Fields are checked in form order and only the first empty one is reported. Name, phone
        // and address are trimmed, so blank input counts as empty.
        if (getName().length() <= 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (getMobile().length() <= 0) {
            Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
        } else if (getAddress().length() <= 0) {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
        } else if (getProvince().length() <= 0) {
            Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
        } else if (getCity().length() <= 0) {
            Toast.makeText(this, "请选择市", Toast.LENGTH_SHORT).show();
        } else if (getCounty().length() <= 0) {
            Toast.makeText(this, "请选择区/县", Toast.LENGTH_SHORT).show();
        } else {
            MyContact contact = getContact();
            if (mId == IDLE_ID) {
                SQLOpenHelper.getInstance(this).insertContact(contact);
            } else {
                Log.i(TAG, "updateContactById:" + mId);
                SQLOpenHelper.getInstance(this).updateContactById(contact, mId);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * super fills the province lists first, which setContact needs in order to map stored ids back
     * to names. A missing row gives null, which setContact ignores.
     */
    @Override
    public void onCityLoaded() {
        super.onCityLoaded();
        if (mId != IDLE_ID) {
            MyContact contact = SQLOpenHelper.getInstance(this).getContactById(
                    mId);
            setContact(contact);
        }
        setProvinceEnabled(true);
    }

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()) {
        // The bottom confirm button saves the same way as the title's save button.
        case R.id.btn_confirm_addr_list:
            onRightBtnClick();
            break;
        default:
            super.onBtnClick(view);
            break;
        }
    }

}
