/*
 * Lets the user choose a contact from the stored list or type a new one, with cascading province,
 * city and county spinners, and finishes with the chosen contact's database id in the result under
 * "id". onCreated reads the extras and prefills the text fields. onResume loads the contacts for
 * mContactType on a worker thread (run) and hands them to the main thread through
 * WHAT_UPDATE_LIST. Once CityInitActivity has loaded the place data, onCityLoaded fills the
 * province spinner, and onItemSelected then rebuilds the city and county lists in turn. Each
 * spinner has a pair of parallel id and name lists, and index i of the id list is the place shown
 * at spinner position i. onConfirm reads those lists to build the District it writes to SQLite.
 */
package com.ixnenia.customer.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.CityUtil;
import com.ixnenia.customer.R;
import com.ixnenia.customer.model.District;
import com.ixnenia.customer.model.MyContact;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.customer.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

public class AddressListSelectActivity extends CityInitActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, Handler.Callback, Runnable, SlideCutListView.RemoveListener {
    /**
     * Message codes for mHandler. handleMessage switches on them, so they only need to differ from
     * each other.
     */
    private static final int WHAT_ENABLE_SPINNERS = 1142002;
    private static final int WHAT_UPDATE_LIST = 7061009;

    /**
     * A value of 1 gives the sender title and any other value gives the receiver title. Type 0
     * also turns on the destination-province check in onItemClick and keeps the province spinner
     * disabled in onCityLoaded. The value is passed to getContacts and stored with saved contacts.
     */
    private int mContactType;

    /**
     * Taken from the "id" extra. -1 means there is no stored contact to prefill.
     */
    private int mSelectContactId = -1;
    private MyContact mDefaultContact;

    /**
     * Province id taken from the "destAreaId" extra, or 0 when there is no intent. For type 0,
     * onCityLoaded preselects this province and onItemClick refuses rows in another province when
     * the value is above 0.
     */
    private int mDestAreaId;

    /**
     * Index into mContacts of the checked row, or -1 when no row is checked. onConfirm uses it to
     * choose between updating that row's record and inserting a new one.
     */
    private int mSelectPosition = -1;

    private AddressAdapter mAdapter;
    private EditText mMobileEt;
    private EditText mNameEt;
    private EditText mAddressEt;
    private Spinner mProvinceSp;
    private List<String> mProNames;
    private List<Integer> mProvinceIds;
    private Spinner mCitySp;
    private List<String> mCityNames;
    private List<Integer> mCityIds;
    private Spinner mCountySp;
    private List<String> mCountyNames;
    private List<Integer> mCountyIds;
    private SlideCutListView mListView;
    private CheckBox mSaveCb;

    private SQLOpenHelper mSqlHelper;
    private Handler mHandler;

    private List<MyContact> mContacts;
    /**
     * Written by run on the worker thread and copied into mContacts in handleMessage, so the list
     * the adapter reads changes only on the main thread.
     */
    private MyContact[] mDbContacts;

    private District mDefaultDistrict;

    /**
     * True while the prefilled district still has to be applied to the spinners. The city step
     * reads it and the county step clears it.
     */
    private boolean mNeedInitAddress;

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_list_select;
    }

    @Override
    public void onCreated(Bundle savedInstanceState) {
        // With no intent, the ids keep their defaults: mSelectContactId stays -1 (no prefill) and
        // mDestAreaId stays 0 (no province check).
        Intent intent = getIntent();
        if (intent == null) {
            mContactType = 0;
        } else {
            mSelectContactId = intent.getIntExtra("id", -1);
            mDestAreaId = intent.getIntExtra("destAreaId", -1);
            mContactType = intent.getIntExtra("contactType", 0);
        }
        Log.i(TAG, "mDestAreaId:" + mDestAreaId);
        if (mContactType == 1) {
            setMyTitleText(getString(R.string.sender_addr));
        } else {
            setMyTitleText(getString(R.string.receiver_addr));
        }
        mSqlHelper = SQLOpenHelper.getInstance(this);
        mHandler = new Handler(this);
        mContacts = new ArrayList<MyContact>();
        mAdapter = new AddressAdapter();
        mListView = (SlideCutListView) findViewById(R.id.lv_address);
        mListView.setScrollItemViewId(R.id.layout_item_scroll);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setRemoveListener(this);
        mNameEt = (EditText) findViewById(R.id.et_name);
        mMobileEt = (EditText) findViewById(R.id.et_phone);
        mAddressEt = (EditText) findViewById(R.id.et_address);
        mProvinceSp = (Spinner) findViewById(R.id.spinner_addr_provence);
        // All three spinners stay disabled until onCityLoaded, because their lists need cityUtil.
        mProvinceSp.setEnabled(false);
        mCitySp = (Spinner) findViewById(R.id.spinner_addr_city);
        mCitySp.setEnabled(false);
        mCountySp = (Spinner) findViewById(R.id.spinner_addr_county);
        mCountySp.setEnabled(false);
        mSaveCb = (CheckBox) findViewById(R.id.cb_save_common_used);
        if (mSelectContactId >= 0) {
            mDefaultContact = mSqlHelper.getContactById(mSelectContactId);
            if (mDefaultContact != null) {
                mNameEt.setText(mDefaultContact.getName());
                mMobileEt.setText(mDefaultContact.getPhone());
                mAddressEt.setText(mDefaultContact.getAddress());
                mDefaultDistrict = mDefaultContact.getDistrict();
                // The flag is set only when a district exists. onCityLoaded and onItemSelected
                // dereference mDefaultDistrict only when the flag is set.
                mNeedInitAddress = mDefaultDistrict != null;
            }
        }
    }

    @Override
    protected void onResume() {
        // The list reloads on every resume. The progress dialog opened here is dismissed in
        // handleMessage.
        showProgressDialog();
        new Thread(this).start();
        super.onResume();
    }

    /**
     * Checks that name, phone and address are not blank, in that order, and shows the toast for
     * the first one that fails. It then builds a District from the three spinner positions. With
     * the save box checked, a selected row's record is updated and the activity finishes with that
     * row's id; with no row selected, a new record of mContactType is inserted. With the box
     * unchecked, a record of type 2 is inserted. The result intent always carries the id.
     */
    private void onConfirm() {
        if (mNameEt.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mMobileEt.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mAddressEt.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
            return;
        }

        // A city without counties stands in as its own county.
        int countyPos = mCountySp.getSelectedItemPosition();
        // Example: for a city with no counties, the county adapter is empty,
        // getSelectedItemPosition returns -1, and countyId becomes the selected city's id.
        int countyId = countyPos < 0 ? mCityIds.get(mCitySp.getSelectedItemPosition()) : mCountyIds.get(countyPos);

        if (mSaveCb.isChecked()) {
            int contactId = -1;
            if (mSelectPosition >= 0) {
                contactId = mContacts.get(mSelectPosition).getId();
                SQLOpenHelper.getInstance(this).updateContactById(
                        new MyContact(mNameEt.getText(), mMobileEt.getText(), new District(mProvinceIds.get(mProvinceSp
                                .getSelectedItemPosition()), mCityIds.get(mCitySp.getSelectedItemPosition()), countyId),
                                mAddressEt.getText(), mContactType),
                        contactId);
                setResult(RESULT_OK, new Intent().putExtra("id", contactId));
                finish();
            } else {
                // insertContact returns a long, which is cast to int for the "id" extra.
                contactId = (int) SQLOpenHelper.getInstance(this).insertContact(
                        new MyContact(mNameEt.getText(), mMobileEt.getText(), new District(mProvinceIds.get(mProvinceSp
                                .getSelectedItemPosition()), mCityIds.get(mCitySp.getSelectedItemPosition()), countyId),
                                mAddressEt.getText(), mContactType));
                setResult(RESULT_OK, new Intent().putExtra("id", contactId));
                finish();
            }
        } else {
            // Unsaved contacts are stored with contact type 2
            int contactId = (int) SQLOpenHelper.getInstance(this).insertContact(
                    new MyContact(mNameEt.getText(), mMobileEt.getText(), new District(mProvinceIds.get(mProvinceSp
                            .getSelectedItemPosition()), mCityIds.get(mCitySp.getSelectedItemPosition()), countyId), mAddressEt
                            .getText(), 2));
            setResult(RESULT_OK, new Intent().putExtra("id", contactId));
            finish();
        }
    }

    /**
     * Shows mContacts one row per contact. getItemId returns the position, so the id passed to
     * onItemClick is not a database id.
     */
    private class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The view-holder pattern: new views are inflated once and keep their looked-up
            // children in the tag, and recycled views reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(AddressListSelectActivity.this).inflate(R.layout.item_address_list_select, parent, false);
                holder = new ViewHolder();
                holder.checkView = convertView.findViewById(R.id.iv_item_checked);
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
                holder.info = (TextView) convertView.findViewById(R.id.tv_item_info);
                holder.detail = (TextView) convertView.findViewById(R.id.tv_item_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyContact contact = (MyContact) getItem(position);
            holder.title.setText(contact.getName());
            holder.info.setText(contact.getPhone());
            // The full address comes from cityUtil, which stays null until the city data loads.
            // onCityLoaded refreshes the list for this reason.
            holder.detail.setText(contact.getFullAddress(cityUtil));
            // Both branches are needed because a recycled view may still show the check mark from
            // another row.
            if (position != mSelectPosition) {
                holder.checkView.setVisibility(View.INVISIBLE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    private static class ViewHolder {
        View checkView;
        TextView title;
        TextView info;
        TextView detail;
    }

    @Override
    public String getRightBtnStr() {
        return getString(R.string.confirm);
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.address_manage);
    }

    @Override
    public void onBtnClick(View v) {
        // The layout's confirm button and the title bar's right button both lead to onConfirm.
        switch (v.getId()) {
            case R.id.btn_confirm_addr_list:
                onConfirm();
                break;
            default:
                super.onBtnClick(v);
                break;
        }

    }

    @Override
    public void onRightBtnClick() {
        onConfirm();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fills the form from the clicked contact and rebuilds all three spinner lists so they
        // show that contact's district. For type 0 with a destination set, a contact in a
        // different province is refused with a toast and the selection stays unchanged.
        MyContact myContact = mContacts.get(position);
        // 处理选中目的地省份与联系人所在省份不同的情况
        if (mContactType == 0 && mDestAreaId > 0 && (myContact.getDistrict().getProvinceId() != mDestAreaId)) {
            Toast.makeText(this, "请选择省份为：" + cityUtil.getPlaceName(mDestAreaId) + " 的联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        mSelectPosition = position;
        mAdapter.notifyDataSetChanged();
        mNameEt.setText(myContact.getName());
        mMobileEt.setText(myContact.getPhone());
        mAddressEt.setText(myContact.getAddress());
        // The listeners are detached so that the setAdapter and setSelection calls below do not
        // reach onItemSelected. If they did, it would rebuild the city and county lists from
        // default positions and overwrite the contact's district.
        mProvinceSp.setOnItemSelectedListener(null);
        mCitySp.setOnItemSelectedListener(null);
        mCountySp.setOnItemSelectedListener(null);

        List<CityUtil.Place> placeList = cityUtil.getProvinceList();
        int placeId = 0;
        // If the contact's province id is not in the list, provincePos stays 0 and the first
        // province is shown. The city and county lookups below fall back to position 0 in the same
        // way.
        int provincePos = 0;
        District district = myContact.getDistrict();

        placeId = district.getProvinceId();
        mProvinceIds = new ArrayList<Integer>();
        mProNames = new ArrayList<String>();
        for (int i = 0; i < placeList.size(); i++) {
            CityUtil.Place place = placeList.get(i);
            mProvinceIds.add(place.id);
            mProNames.add(place.name);
            if (placeId == place.id) {
                provincePos = i;
            }
        }
        mProvinceSp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mProNames));
        mProvinceSp.setSelection(provincePos);

        int cityPos = 0;
        placeId = district.getCityId();
        // Cities are listed for the province actually placed at provincePos, not for the stored
        // id. This keeps the city spinner consistent with the province spinner even when the
        // stored id was not found.
        placeList = cityUtil.getCityList(mProvinceIds.get(provincePos));
        mCityIds = new ArrayList<Integer>();
        mCityNames = new ArrayList<String>();
        for (int i = 0; i < placeList.size(); i++) {
            CityUtil.Place place = placeList.get(i);
            mCityIds.add(place.id);
            mCityNames.add(place.name);
            if (placeId == place.id) {
                cityPos = i;
            }
        }
        mCitySp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCityNames));
        mCitySp.setSelection(cityPos);
        Log.i(TAG, "cityId:" + placeId + " position:" + cityPos);

        int countyPos = 0;
        placeId = district.getCountyId();
        placeList = cityUtil.getCountyList(mCityIds.get(cityPos));
        mCountyIds = new ArrayList<Integer>();
        mCountyNames = new ArrayList<String>();
        for (int i = 0; i < placeList.size(); i++) {
            CityUtil.Place place = placeList.get(i);
            mCountyIds.add(place.id);
            mCountyNames.add(place.name);
            if (placeId == place.id) {
                countyPos = i;
            }
        }
        mCountySp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCountyNames));
        mCountySp.setSelection(countyPos);
        Log.i(TAG, "countyId:" + placeId + " position:" + countyPos);

        // Re-attach the spinner listeners once the programmatic selections have settled
        mHandler.sendEmptyMessageDelayed(WHAT_ENABLE_SPINNERS, 1000);
    }

    /**
     * The Handler is created in onCreated on the main thread, so both cases run there and may
     * touch views. Unknown codes return false so other handling can take place.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_ENABLE_SPINNERS:
                mProvinceSp.setOnItemSelectedListener(this);
                mCitySp.setOnItemSelectedListener(this);
                mCountySp.setOnItemSelectedListener(this);
                break;
            case WHAT_UPDATE_LIST:
                // A new list object is built instead of clearing the old one. A null array from
                // the database leaves the list empty.
                mContacts = new ArrayList<MyContact>();
                if (mDbContacts != null) {
                    for (MyContact eachContact : mDbContacts) {
                        mContacts.add(eachContact);
                    }
                }
                dismissProgressDialog();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void run() {
        mDbContacts = mSqlHelper.getContacts(mContactType);
        mHandler.sendEmptyMessage(WHAT_UPDATE_LIST);
    }

    /**
     * Deletes one contact record off the main thread. The id is captured when the thread is built
     * because removeItem drops the row from mContacts right after start().
     */
    class DeleteAddrThread extends Thread {
        int contactId;

        DeleteAddrThread(int recordId) {
            super();
            contactId = recordId;
        }

        @Override
        public void run() {
            mSqlHelper.deleteContactById(contactId);
            super.run();
        }

    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        switch (direction) {
            case RIGHT:
            case LEFT:
                new DeleteAddrThread(mContacts.get(position).getId()).start();
                mContacts.remove(position);
                // If the removed row was selected, nothing stays selected; a selection below it
                // shifts up with its row.
                if (mSelectPosition == position) {
                    mSelectPosition = -1;
                } else if (mSelectPosition > position) {
                    mSelectPosition--;
                }
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCityLoaded() {
        mAdapter.notifyDataSetChanged();
        mProvinceSp.setOnItemSelectedListener(this);
        mCitySp.setOnItemSelectedListener(this);
        mCountySp.setOnItemSelectedListener(this);
        List<CityUtil.Place> placeList = cityUtil.getProvinceList();
        mProvinceIds = new ArrayList<Integer>();
        mProNames = new ArrayList<String>();
        for (int i = 0; i < placeList.size(); i++) {
            CityUtil.Place place = placeList.get(i);
            mProvinceIds.add(place.id);
            mProNames.add(place.name);
        }
        mProvinceSp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mProNames));
        int provincePosition = -1;
        // For type 0 the province is fixed to the destination and its spinner stays disabled. For
        // other types the spinner is enabled and the prefilled province is preselected when there
        // is one. indexOf returns -1 for an id not in the list, and in that case setSelection is
        // skipped.
        if (mContactType == 0) {
            provincePosition = mProvinceIds.indexOf(mDestAreaId);
        } else {
            mProvinceSp.setEnabled(true);
            if (mNeedInitAddress) {
                provincePosition = mProvinceIds.indexOf(mDefaultDistrict.getProvinceId());
            }
        }
        if (provincePosition >= 0) {
            mProvinceSp.setSelection(provincePosition);
        }
        // The city and county spinners are enabled for every contact type.
        mCitySp.setEnabled(true);
        mCountySp.setEnabled(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_addr_provence:
                Log.i(TAG, "onItemSelected provinces");
                mCityIds = new ArrayList<Integer>();
                mCityNames = new ArrayList<String>();
                List<CityUtil.Place> cityList = cityUtil.getCityList(mProvinceIds.get(position));
                for (int i = 0; i < cityList.size(); i++) {
                    CityUtil.Place place = cityList.get(i);
                    mCityIds.add(place.id);
                    mCityNames.add(place.name);
                }
                mCitySp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCityNames));
                int cityPosition = -1;
                if (mNeedInitAddress) {
                    cityPosition = mCityIds.indexOf(mDefaultDistrict.getCityId());
                }
                if (cityPosition >= 0) {
                    mCitySp.setSelection(cityPosition);
                }
                break;
            case R.id.spinner_addr_city:
                Log.i(TAG, "onItemSelected citys");
                mCountyIds = new ArrayList<Integer>();
                mCountyNames = new ArrayList<String>();
                List<CityUtil.Place> countyList = cityUtil.getCountyList(mCityIds.get(position));
                for (int i = 0; i < countyList.size(); i++) {
                    CityUtil.Place place = countyList.get(i);
                    mCountyIds.add(place.id);
                    mCountyNames.add(place.name);
                }
                mCountySp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCountyNames));
                int countyPosition = -1;
                if (mNeedInitAddress) {
                    countyPosition = mCountyIds.indexOf(mDefaultDistrict.getCountyId());
                    // The flag is cleared even when the county id is not found, so the prefill is
                    // tried only once.
                    mNeedInitAddress = false;
                }
                if (countyPosition >= 0) {
                    mCountySp.setSelection(countyPosition);
                }
                break;

            default:
                Log.i(TAG, "onItemSelected other");
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
