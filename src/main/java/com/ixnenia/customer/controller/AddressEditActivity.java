/*
 * Adds or edits a stored contact: name, phone, street address and a province/city/county picked
 * through three cascading spinners fed by CityUtil. onCreated reads the intent; in modify mode it
 * loads the contact by id and keeps its District, otherwise it takes the contact type. When
 * onCityLoaded runs, the spinners are either filled as an empty cascade with listeners attached at
 * once, or preselected from the stored district with listeners attached a second later through the
 * Handler. Saving builds a District from the selected ids, inserts or updates the row and finishes
 * with RESULT_OK.
 */
package com.ixnenia.customer.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.tools.CityUtil.Place;
import com.ixnenia.customer.R;
import com.ixnenia.customer.model.District;
import com.ixnenia.customer.model.MyContact;
import com.ixnenia.customer.model.SQLOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends CityInitActivity implements
AdapterView.OnItemSelectedListener, Handler.Callback {
	public static final String MODIFY_CONTACT = "modifyContact";
	/**
	 * Marks add mode; mId stays -1 unless the modify flag and an "id" extra are both present.
	 */
	private static final int IDLE_ID = -1;
	private EditText mNameEt, mMobileEt, mAddressEt;
	private Spinner mProvinceSp, mCitySp, mCountySp;
	/**
	 * Parallel lists: index i of each ids list matches index i of its names list and spinner
	 * position i; they are rebuilt whenever the spinner above changes.
	 */
	private List<Integer> mProvinceIds;
	private List<String> mProNames;
	private List<Integer> mCityIds;
	private List<String> mCityNames;
	private List<Integer> mCountyIds;
	private List<String> mCountyNames;
	private District mDistrict;
	private int mContactType;
	private int mId;
	private Handler mHandler;

	@Override
	public int getLayoutId() {
		return R.layout.activity_address_edit;
	}

	@Override
	public void onCreated(Bundle savedInstanceState) {
		mHandler = new Handler(this);
		mNameEt = (EditText) findViewById(R.id.et_name);
		mMobileEt = (EditText) findViewById(R.id.et_phone);
		mAddressEt = (EditText) findViewById(R.id.et_address);
		mProvinceSp = (Spinner) findViewById(R.id.spinner_addr_provence);
		// Spinners stay disabled until onCityLoaded has given them data.
		mProvinceSp.setEnabled(false);
		mCitySp = (Spinner) findViewById(R.id.spinner_addr_city);
		mCitySp.setEnabled(false);
		mCountySp = (Spinner) findViewById(R.id.spinner_addr_county);	
		mCountySp.setEnabled(false);
		mId = IDLE_ID;
		mContactType = 0;
		Intent intent = getIntent();
		if (null != intent) {
			// If the stored contact is not found, mDistrict stays null and the type stays 0, so
			// onCityLoaded takes the empty-cascade path.
			if (intent.getBooleanExtra(MODIFY_CONTACT, false)) {
				mId = intent.getIntExtra("id", IDLE_ID);
				Log.i(TAG, "id:"+ mId);
				if (IDLE_ID != mId) {
					MyContact contactById = SQLOpenHelper.getInstance(this)
							.getContactById(mId);
					if(null!=contactById){						
						mNameEt.setText(contactById.getName());
						mMobileEt.setText(contactById.getPhone());
						mAddressEt.setText(contactById.getAddress());
						mDistrict = contactById.getDistrict();
						mContactType = contactById.getType();
					}
				}
			} else {
				mContactType = intent.getIntExtra("contactType", 0);
			}
		}
		// mId -1 with type 0 gives add_receiver and with another type add_sender; any other mId
		// gives edit_receiver or edit_sender the same way.
		setMyTitleText(getText(IDLE_ID == mId ? 0 == mContactType ? R.string.add_receiver : R.string.add_sender : 0 == mContactType ? R.string.edit_receiver : R.string.edit_sender));		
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
		// The text fields are checked, and the province and city spinners must have a selection.
		// The location always comes from the spinner selections; a city without counties stands
		// in as its own county.
		if (mNameEt.getText().toString().isEmpty() || mMobileEt.getText().toString().isEmpty() || mAddressEt.getText().toString().isEmpty()
				|| AdapterView.INVALID_POSITION == mProvinceSp.getSelectedItemPosition()
				|| AdapterView.INVALID_POSITION == mCitySp.getSelectedItemPosition()) {
			Toast.makeText(this, R.string.not_fill_in, Toast.LENGTH_SHORT).show();
			return;
		}
		District district = null;
		try {
			// Ids are looked up by spinner position in the parallel lists; with no county
			// selected, the city id is saved as county, e.g. 370100 for both.
			district = new District(new JSONObject()
						.put("province", mProvinceIds.get(mProvinceSp.getSelectedItemPosition()))
						.put("city", mCityIds.get(mCitySp.getSelectedItemPosition()))
						.put("county", AdapterView.INVALID_POSITION == mCountySp.getSelectedItemPosition()
								? mCityIds.get(mCitySp.getSelectedItemPosition()) : mCountyIds.get(mCountySp.getSelectedItemPosition())));
		} catch (JSONException e) {
			Toast.makeText(this, R.string.json_combine_exception, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		MyContact contact = new MyContact(mNameEt.getText().toString(), 
				mMobileEt.getText().toString(), 
				district, mAddressEt.getText().toString(),mContactType);
		// mId -1 inserts a new row; otherwise the row with id mId is overwritten.
		if (IDLE_ID == mId)
			SQLOpenHelper.getInstance(this).insertContact(contact);
		else {
			Log.i(TAG, "updateContactById:"+mId);
			SQLOpenHelper.getInstance(this).updateContactById(contact, mId);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCityLoaded() {
		int placeId;
		// New contact: listeners go on before the province adapter, so the spinner's initial
		// selection of position 0 fills the cities, and that fills the counties.
		if (null == mDistrict) {
			mProvinceSp.setOnItemSelectedListener(this);
			mCitySp.setOnItemSelectedListener(this);
			mCountySp.setOnItemSelectedListener(this);
			List<Place> provinceList = cityUtil.getProvinceList();
			mProvinceIds = new ArrayList<Integer>();
			mProNames = new ArrayList<String>();
			for (int i = 0; i < provinceList.size(); i++) {
				Place province = provinceList.get(i);
				mProvinceIds.add(province.id);
				mProNames.add(province.name);
			}
			mProvinceSp
					.setAdapter(new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, mProNames));
		} else {
			List<Place> placeList = cityUtil.getProvinceList();
			int provincePos = 0;
			// provincePos stays 0 when the stored id is absent, so the first province is
			// preselected.
			placeId = mDistrict.getProvinceId();
			mProvinceIds = new ArrayList<Integer>();
			mProNames = new ArrayList<String>();
			for (int i = 0; i < placeList.size(); i++) {
				Place place = placeList.get(i);
				mProvinceIds.add(place.id);
				mProNames.add(place.name);
				if (placeId == place.id) {
					provincePos = i;
				}
			}
			mProvinceSp.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mProNames));
			mProvinceSp.setSelection(provincePos);
			int cityPos = 0;
			placeId = mDistrict.getCityId();
			// Cities come from the province at provincePos, so they always match the province
			// spinner even if the stored province was not found.
			placeList = cityUtil.getCityList(mProvinceIds.get(provincePos));
			mCityIds = new ArrayList<Integer>();
			mCityNames = new ArrayList<String>();
			for (int i = 0; i < placeList.size(); i++) {
				Place place = placeList.get(i);
				mCityIds.add(place.id);
				mCityNames.add(place.name);
				if (placeId == place.id) {
					cityPos = i;
				}
			}
			mCitySp.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mCityNames));
			mCitySp.setSelection(cityPos);
			Log.i(TAG,
					"cityId:" + placeId + " position:"
							+ cityPos);
			int countyPos = 0;
			placeId = mDistrict.getCountyId();
			// Counties likewise follow the city actually at cityPos; an empty list leaves the
			// county spinner without a selection.
			placeList = cityUtil.getCountyList(mCityIds.get(cityPos));
			mCountyIds = new ArrayList<Integer>();
			mCountyNames = new ArrayList<String>();
			for (int i = 0; i < placeList.size(); i++) {
				Place place = placeList.get(i);
				mCountyIds.add(place.id);
				mCountyNames.add(place.name);
				if (placeId == place.id) {
					countyPos = i;
				}
			}
			mCountySp.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mCountyNames));
			mCountySp.setSelection(countyPos);
			Log.i(TAG, "countyId:" + placeId
					+ " position:" + countyPos);
			// Listeners are attached later so the preset selections are not reset
			mHandler.sendEmptyMessageDelayed(WHAT_ENABLE_SPINNERS, 1000);
		}
		// Both paths end by enabling the spinners.
		mProvinceSp.setEnabled(true);
		mCitySp.setEnabled(true);
		mCountySp.setEnabled(true);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Setting a new city adapter makes the city spinner reselect, which reaches the city case
		// and rebuilds the counties, so one province change refreshes both levels.
		switch (parent.getId()) {
		case R.id.spinner_addr_provence:
			Log.i(TAG, "onItemSelected provinces");
			mCityIds = new ArrayList<Integer>();
			mCityNames = new ArrayList<String>();
			List<Place> cityList = cityUtil.getCityList(mProvinceIds
					.get(position));
			for (int i = 0; i < cityList.size(); i++) {
				Place place = cityList.get(i);
				mCityIds.add(place.id);
				mCityNames.add(place.name);
			}
			mCitySp.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mCityNames));
			break;
		case R.id.spinner_addr_city:
			Log.i(TAG, "onItemSelected citys");
			// A city with no county list gets an empty county adapter, and saving then falls back
			// to the city id.
			mCountyIds = new ArrayList<Integer>();
			mCountyNames = new ArrayList<String>();
			List<Place> countyList = cityUtil.getCountyList(mCityIds
					.get(position));
			for (int i = 0; i < countyList.size(); i++) {
				Place county = countyList.get(i);
				mCountyIds.add(county.id);
				mCountyNames.add(county.name);
			}
			mCountySp.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mCountyNames));
			break;
		// County choices need no cascading; saving reads the county position directly.
		default:
			Log.i(TAG, "onItemSelected other");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Delayed message from onCityLoaded; attaching listeners only now keeps setSelection from
		// rebuilding the city and county adapters back to position 0.
		case WHAT_ENABLE_SPINNERS:
			mProvinceSp.setOnItemSelectedListener(this);
			mCitySp.setOnItemSelectedListener(this);
			mCountySp.setOnItemSelectedListener(this);
			return true;
		}
		return false;
	}

	/**
	 * Message code compared only in handleMessage.
	 */
	private static final int WHAT_ENABLE_SPINNERS = 12192009;
}
