/*
 * Base form for a contact's name, phone, street address and a province, city and county picked
 * from three chained dropdowns. Province data is read from cityUtil in onCityLoaded. A province
 * change rebuilds the city list through updateCity, and a city change rebuilds the county list
 * through updateCounty. Each level keeps parallel id and name lists whose indexes line up.
 * Changing an upper choice clears and enables the next spinner and disables the one after it, so
 * the three are filled in order. Subclasses read and write the form through getContact, setContact
 * and the per-field accessors.
 */
package com.ixnenia.customer.module.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.address.object.District;
import com.ixnenia.customer.module.address.object.MyContact;
import com.ixnenia.customer.module.expressCompany.CityInitActivity;
import com.ixnenia.customer.module.order.MostEffSubmittingActivity;
import com.ixnenia.customer.utils.CityUtil;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.List;

abstract class AddressBaseActivity extends CityInitActivity implements
        android.view.View.OnTouchListener {

    private EditText mNameEt;
    private EditText mMobileEt;
    private EditText mAddressEt;
    private BetterSpinner mProvinceSp;
    private BetterSpinner mCitySp;
    private BetterSpinner mCountySp;

    private InputMethodManager inputMethodManager;
    private List<String> mProNames, mCityNames, mCountyNames;
    private List<Integer> mProvinceIds;
    private List<Integer> mCityIds;
    private List<Integer> mCountyIds;
    /**
     * Read from the contactType extra, 0 when absent, and copied into the contact that getContact
     * builds.
     */
    private int mContactType = 0;

    protected String mCurrentProvinceAndCity;

    protected MostEffSubmittingActivity.FromType fromType = MostEffSubmittingActivity.FromType.normalSend;

    @Override
    public int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void onCreated(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mContactType = intent.getIntExtra("contactType", 0);
        mCurrentProvinceAndCity = intent
                .getStringExtra("currentProvinceAndCity");
        // Replaces the normalSend default with the intent's value, which is null when the extra is
        // absent.
        fromType=(MostEffSubmittingActivity.FromType)intent.getSerializableExtra("fromType");
        mNameEt = (EditText) findViewById(R.id.et_name);
        mMobileEt = (EditText) findViewById(R.id.et_phone);
        mAddressEt = (EditText) findViewById(R.id.et_address);

        mProvinceSp = (BetterSpinner) findViewById(R.id.spinner_addr_provence);
        mCitySp = (BetterSpinner) findViewById(R.id.spinner_addr_city);
        mCountySp = (BetterSpinner) findViewById(R.id.spinner_addr_county);

        // The province spinner stays disabled until something calls setProvinceEnabled.
        enableBetterSpinner(mProvinceSp, false);

        mProvinceSp.addTextChangedListener(new TextWatcher() {
            private String org;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Remembers the text before the edit, so afterTextChanged can tell a real change
                // from the same value being set again.
                org = (s != null ? s.toString() : null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a changed province, or a null on either side, rebuilds the city list,
                // clears the city, enables the city spinner and disables the county one. Picking
                // the same province again keeps the current city. Clearing the city here in turn
                // fires the city watcher below.
                if (org == null || s == null || !org.equals(s.toString())) {
                    if (s != null) {
                        updateCity(s.toString());
                    }
                    mCitySp.setText(null);
                    enableBetterSpinner(mCitySp, true);
                    enableBetterSpinner(mCountySp, false);
                }
            }
        });

        mProvinceSp.setOnTouchListener(this);

        enableBetterSpinner(mCitySp, false);
        mCitySp.addTextChangedListener(new TextWatcher() {
            private String org;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

                org = (s != null ? s.toString() : null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // On a changed city the county list is rebuilt, and the county is cleared and
                // enabled. When the city is cleared to empty, updateCounty finds no match and
                // leaves the county lists empty.
                if (org == null || s == null || !org.equals(s.toString())) {
                    if (s != null) {
                        updateCounty(s.toString());
                    }
                    mCountySp.setText(null);
                    enableBetterSpinner(mCountySp, true);
                }
            }
        });

        mCitySp.setOnTouchListener(this);

        enableBetterSpinner(mCountySp, false);
        mCountySp.setOnTouchListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * On touch-down the keyboard is hidden first. The event is then passed to the spinner's own
     * onTouchEvent so the dropdown still opens. Returning true consumes the event, so that
     * explicit call is the only time the spinner sees it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.spinner_addr_provence:
        case R.id.spinner_addr_city:
        case R.id.spinner_addr_county:
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (v.getId() == R.id.spinner_addr_provence) {
                mProvinceSp.onTouchEvent(event);
            } else if (v.getId() == R.id.spinner_addr_city) {
                mCitySp.onTouchEvent(event);
            } else {
                mCountySp.onTouchEvent(event);
            }
            break;
        }
        return true;
    }

    /**
     * Always starts new, empty county lists and needs mCityNames from updateCity. A city name that
     * is not in mCityNames leaves the lists empty and the county spinner keeps its previous
     * adapter.
     */
    private void updateCounty(String city) {
        mCountyIds = new ArrayList<Integer>();
        mCountyNames = new ArrayList<String>();
        int index = mCityNames.indexOf(city);

        if (index >= 0) {
            List<CityUtil.Place> countyList = cityUtil.getCountyList(mCityIds.get(index));

            if (countyList != null && countyList.size() > 0) {
                for (int i = 0; i < countyList.size(); i++) {
                    CityUtil.Place county = countyList.get(i);
                    mCountyIds.add(county.id);
                    mCountyNames.add(county.name);
                }
            } else {
                // a city without counties stands in as its own county, minus the "市" suffix
                mCountyIds.add(mCityIds.get(index));
                // The regex removes 市 only at the end of the name, so a city named 东莞市 becomes the
                // county 东莞 with the city's own id; a name without that suffix is used unchanged.
                mCountyNames.add(mCityNames.get(index).replaceAll("市$", ""));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, mCountyNames);
            mCountySp.setAdapter(adapter);
        }
    }

    @Override
    public void onCityLoaded() {

        // Province ids and names are added in the same order, so mProvinceIds.get(i) is the id of
        // mProNames.get(i). The spinner shows only the names.
        List<CityUtil.Place> provinceList = cityUtil.getProvinceList();
        mProvinceIds = new ArrayList<Integer>();
        mProNames = new ArrayList<String>();
        for (int i = 0; i < provinceList.size(); i++) {
            CityUtil.Place province = provinceList.get(i);
            mProvinceIds.add(province.id);
            mProNames.add(province.name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, mProNames);
        mProvinceSp.setAdapter(adapter);

    }

    /**
     * getDistrict requires all three spinners to hold names from the loaded lists.
     */
    protected MyContact getContact() {
        return new MyContact(getName(), getMobile(), getDistrict(),
                getAddress(), getContactType(), 0, 0);
    }

    /**
     * A null contact leaves the form untouched. The province list must already be loaded for
     * setDistrict to map ids to names.
     */
    protected void setContact(MyContact contact) {
        if (contact != null) {
            mNameEt.setText(contact.getName());
            mMobileEt.setText(contact.getPhone());
            mAddressEt.setText(contact.getAddress());
            setDistrict(contact.getDistrict());
        }
    }

    protected int getContactType() {
        return mContactType;
    }

    protected District getDistrict() {
        return new District(getProvinceId(), getCityId(), getCountyId());
    }

    /**
     * Setting the province text and then the city text fires the watchers, which rebuild the lists
     * and clear the lower spinners. The explicit updateCounty and the county setText that follow
     * restore the saved county. An unknown city id leaves the city empty, and an unknown county id
     * leaves the county empty.
     */
    protected void setDistrict(District district) {
        setProvince(district.getProvinceId());
        int index = mCityIds.indexOf(district.getCityId());
        if (index >= 0) {
            String cityName = mCityNames.get(index);
            mCitySp.setText(cityName);
            updateCounty(cityName);
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, mCityNames);
            mCitySp.setAdapter(cityAdapter);
            index = mCountyIds.indexOf(district.getCountyId());
            if (index >= 0) {
                mCountySp.setText(mCountyNames.get(index));
                ArrayAdapter<String> countyAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_dropdown_item_1line,
                        mCountyNames);
                mCountySp.setAdapter(countyAdapter);
            }
        }
    }

    protected void clearFocus() {
        mProvinceSp.clearFocus();
        mCitySp.clearFocus();
        mCountySp.clearFocus();
    }

    protected String getName() {
        return mNameEt.getText().toString().trim();
    }

    protected void setName(String name) {
        mNameEt.setText(name);
    }

    protected String getMobile() {
        return mMobileEt.getText().toString().trim();
    }

    protected void setMobile(String mobile) {
        mMobileEt.setText(mobile);
    }

    protected String getProvince() {
        return mProvinceSp.getText().toString().trim();
    }

    /**
     * The spinner text must match a loaded name exactly, untrimmed. Its index picks the id from
     * the parallel list; an empty or unknown text gives index -1, and get then throws.
     */
    protected int getProvinceId() {
        return mProvinceIds.get(mProNames.indexOf(mProvinceSp.getText()
                .toString()));
    }

    /**
     * An unknown id changes nothing. Otherwise setText fires the province watcher, which already
     * calls updateCity, and updateCity then runs once more here.
     */
    protected void setProvince(int provinceId) {
        int index = mProvinceIds.indexOf(provinceId);
        if (index >= 0) {
            mProvinceSp.setText(mProNames.get(index));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, mProNames);
            mProvinceSp.setAdapter(adapter);
            updateCity(mProNames.get(index));
        }
    }

    // matches on the first two characters of the given name
    protected void setProvince(String provinceName) {
        // The trimmed name needs at least two characters, or substring throws. The first loaded
        // name containing those two characters wins: for example, " 广东省深圳 " is cut to 广东 and
        // matches a loaded 广东省. With no match the form is unchanged.
        String province = provinceName.trim().substring(0, 2);
        String standardPro = "";
        for (String proName : mProNames) {
            if (proName.contains(province)) {
                standardPro = proName;
                break;
            }
        }

        if (!TextUtils.isEmpty(standardPro)) {
            mProvinceSp.setText(standardPro);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, mProNames);
            mProvinceSp.setAdapter(adapter);
            updateCity(standardPro);
        }
    }

    /**
     * Uses the same two-character match against mCityNames, so the province must be set first.
     * Unlike setProvince, it keeps the current city adapter.
     */
    protected void setCity(String cityName) {
        String city = cityName.trim().substring(0, 2);
        String standardCity = "";
        for (String cName : mCityNames) {
            if (cName.contains(city)) {
                standardCity = cName;
                break;
            }
        }

        if (!TextUtils.isEmpty(standardCity)) {
            mCitySp.setText(standardCity);
            updateCounty(standardCity);
        }
    }

    protected void setProvinceEnabled(boolean enabled) {
        enableBetterSpinner(mProvinceSp, enabled);
    }

    protected String getCity() {
        return mCitySp.getText().toString().trim();
    }

    /**
     * Same lookup as getProvinceId, against the city lists; getCountyId does the same with the
     * county lists.
     */
    protected int getCityId() {
        return mCityIds.get(mCityNames.indexOf(mCitySp.getText().toString()));
    }

    protected void setCityEnabled(boolean enabled) {
        enableBetterSpinner(mCitySp, enabled);
    }

    protected String getCounty() {
        return mCountySp.getText().toString().trim();
    }

    protected int getCountyId() {
        return mCountyIds.get(mCountyNames.indexOf(mCountySp.getText()
                .toString()));
    }

    protected void setCountyEnabled(boolean enabled) {
        enableBetterSpinner(mCountySp, enabled);
    }

    protected String getAddress() {
        return mAddressEt.getText().toString().trim();
    }

    protected void setAddress(String address) {
        mAddressEt.setText(address);
    }

    private void enableBetterSpinner(BetterSpinner bs, boolean enable) {
        // A disabled spinner also gets a dropdown height of 0 so no list can open; an enabled one
        // gets WRAP_CONTENT.
        int height = (enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
        bs.setEnabled(enable);
        bs.setDropDownHeight(height);
        bs.setClickable(enable);
        bs.setFocusable(enable);
    }

    /**
     * Always replaces both city lists. An unknown province leaves them empty, and the city spinner
     * keeps its previous adapter.
     */
    private void updateCity(String province) {
        mCityIds = new ArrayList<Integer>();
        mCityNames = new ArrayList<String>();
        int index = mProNames.indexOf(province);
        if (index >= 0) {

            List<CityUtil.Place> cityList = cityUtil
                    .getCityList(mProvinceIds.get(index));
            for (int i = 0; i < cityList.size(); i++) {
                CityUtil.Place place = cityList.get(i);
                mCityIds.add(place.id);
                mCityNames.add(place.name);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, mCityNames);
            mCitySp.setAdapter(adapter);
        }
    }
}
