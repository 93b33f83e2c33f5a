/*
 * Lets the user pick a delivery address by typing or from a map, and returns it to the caller as a
 * BwsAddress under "bwsSelectAddress". Each change in the search box asks the map SDK's
 * SuggestionSearch for matches in the current city. onGetSuggestionResult fills addressList, which
 * SuggestionAdapter shows. Tapping a suggestion or the search button geocodes the text through
 * getLngAndLat, which finishes the screen with the address and coordinates on success. The map
 * button starts BwsAddressFromMapActivity, and onActivityResult forwards its chosen address under
 * the same result key.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递助手调用百度地图来取得收货地址/目的地地址
 */
public class BwsAddressSearchActivity extends TitleActivity
        implements AdapterView.OnItemClickListener, TextWatcher, OnGetSuggestionResultListener {

    private static final String TAG = "BwsAddressSearchActivity";//log中使用的Tag
    /**
     * Request code that onActivityResult matches to recognise the map screen's reply.
     */
    public static final int REQUEST_GET_ADDRESS_FROM_MAP = 120098232;

    private EditText searchBox;
    private ImageButton clearTextButton;
    private ListView suggestionList;
    private Button getAddressFromMapButton;

    /**
     * Created in the constructor and destroyed in onDestroy, so one instance serves every
     * keystroke for the life of the activity.
     */
    SuggestionSearch suggestionSearch;

    /**
     * Shared by three places: onGetSuggestionResult rewrites it, SuggestionAdapter draws it, and
     * onItemClick reads the tapped entry.
     */
    private List<String> addressList;
    private SuggestionAdapter adapter;

    private String mCurrentCity;
    private double mLat;
    private double mLng;

    /**
     * Only objects that need no views are built here. Views are looked up in onCreateInit, once
     * the layout exists.
     */
    public BwsAddressSearchActivity() {
        suggestionSearch = SuggestionSearch.newInstance();
        addressList = new ArrayList<>();
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Each value is set only when its extra is present. Otherwise the city stays null and the
        // coordinates stay 0.
        if (intent.hasExtra("currentCity")) {
            mCurrentCity = getIntent().getStringExtra("currentCity");
        }
        if (intent.hasExtra("lng")) {
            mLng = intent.getDoubleExtra("lng", 0);
        }
        if (intent.hasExtra("lat")) {
            mLat = intent.getDoubleExtra("lat", 0);
        }
        // The listener is registered before the text watcher is added, so suggestions from the
        // first keystroke already have somewhere to go.
        suggestionSearch.setOnGetSuggestionResultListener(this);
        searchBox = (EditText) findViewById(R.id.search_box);
        // 文字改变监听
        searchBox.addTextChangedListener(this);
        clearTextButton = (ImageButton) findViewById(R.id.clear_text_button);
        getAddressFromMapButton = (Button) findViewById(R.id.get_address_from_map);


        suggestionList = (ListView) findViewById(R.id.address_suggest_list);
        adapter = new SuggestionAdapter();
        suggestionList.setAdapter(adapter);
        suggestionList.setOnItemClickListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        suggestionSearch.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bws_address_search;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.bws_select_address_alias);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public void onBtnClick(View v) {
        Log.i(TAG, "onBtnClick");
        switch (v.getId()) {
            case R.id.search_button:
                String address = searchBox.getText().toString().trim();
                // The search runs only for non-blank text that differs from the
                // R.string.input_addr_detail string. For example, "  " trims to empty and is
                // ignored.
                if (!TextUtils.isEmpty(address) && !address.equals(getString(R.string.input_addr_detail))) {
                    getLngAndLat(address);
                }
                break;
            case R.id.clear_text_button:
                searchBox.setText("");
                break;
            case R.id.get_address_from_map:
                Intent intent = new Intent(this, BwsAddressFromMapActivity.class);
                intent.putExtra("lng", mLng);
                intent.putExtra("lat", mLat);
                // Passes on the coordinates this screen received. The reply comes back to
                // onActivityResult under REQUEST_GET_ADDRESS_FROM_MAP.
                startActivityForResult(intent, REQUEST_GET_ADDRESS_FROM_MAP);
                break;
            default:
                super.onBtnClick(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GET_ADDRESS_FROM_MAP:
                // The reply is used only when all three checks pass. A cancelled map screen leaves
                // this screen open.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("bwsSelectAddressFromMap")) {
                    BwsAddress address = data.getParcelableExtra("bwsSelectAddressFromMap");
                    if (address != null) {
                        Intent intent = new Intent();
                        // The map's address is put under "bwsSelectAddress", the same key
                        // getLngAndLat uses, so the caller reads one key whichever path chose the
                        // address.
                        intent.putExtra("bwsSelectAddress", address);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        List<SuggestionResult.SuggestionInfo> suggestionInfos =
                suggestionResult == null ? null : suggestionResult.getAllSuggestions();
        // A null or empty result leaves the previous suggestions on screen rather than clearing
        // them.
        if (suggestionInfos != null && suggestionInfos.size() > 0) {
            addressList.clear();
            for (SuggestionResult.SuggestionInfo info : suggestionInfos) {
                // Each row joins city, district and keyword with no separator. For example, city
                // "A", district "B" and key "C" give "ABC", and that joined text is what geocoding
                // later receives.
                String address = info.city + info.district + info.key;
                addressList.add(address);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String address = addressList.get(position);
        // An empty row text starts no lookup. Any other text is geocoded exactly as shown.
        if (!TextUtils.isEmpty(address)) {
            getLngAndLat(address);
        }
    }

    //文字改变之前
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    //文字改变
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text shows the clear button, hides the map button and requests suggestions.
        // Empty text swaps the buttons back but leaves the current suggestion list as it is.
        if (!TextUtils.isEmpty(s)) {
            clearTextButton.setVisibility(View.VISIBLE);
            getAddressFromMapButton.setVisibility(View.GONE);
            SuggestionSearchOption suggestionSearchOption =
                    new SuggestionSearchOption().city(mCurrentCity).keyword(s.toString());
            suggestionSearch.requestSuggestion(suggestionSearchOption);
        } else {
            getAddressFromMapButton.setVisibility(View.VISIBLE);
            clearTextButton.setVisibility(View.GONE);
        }
    }

    //文字改变之后
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 由地址获取经纬度信息
     *
     * @param address 地址
     */
    private void getLngAndLat(final String address) {
        // A new GeoCoder is made for each lookup. The listener destroys it in its own callback, so
        // each instance serves exactly one request.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // The progress dialog opened before geocode is closed first, on every outcome,
                // error or not.
                dismissProgressDialog();
                geoCoder.destroy();
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast toast = Toast.makeText(BwsAddressSearchActivity.this, R.string.bws_check_input_address_error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    LatLng latLng = geoCodeResult.getLocation();
                    // Only a location with both latitude and longitude above zero finishes the
                    // screen. Any other location, including null, leaves the screen open with no
                    // message. For example, (39.9, 116.4) is accepted, while (0, 116.4) is not.
                    if (latLng != null && latLng.latitude > 0 && latLng.longitude > 0) {
                        Intent intent = new Intent();
                        // The BwsAddress constructor takes longitude before latitude.
                        BwsAddress selectAddress = new BwsAddress(address, latLng.longitude, latLng.latitude);
                        intent.putExtra("bwsSelectAddress", selectAddress);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
        // The dialog is shown before geocode is called, so the callback's dismiss has a dialog to
        // close.
        showProgressDialog();
        geoCoder.geocode(new GeoCodeOption().city(mCurrentCity).address(address));
    }

    private class SuggestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuggestionViewHolder holder;
            // A row is inflated only when no recycled view is given. Its views are cached in a
            // SuggestionViewHolder tag, so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(BwsAddressSearchActivity.this).inflate(R.layout.suggestion_item, parent, false);
                holder = new SuggestionViewHolder();
                holder.addressIcon = (ImageView) convertView.findViewById(R.id.address_icon);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (SuggestionViewHolder) convertView.getTag();
            }
            String address = addressList.get(position);
            // The icon is set on every bind, recycled rows included.
            holder.addressIcon.setImageResource(R.drawable.icon_address);
            holder.address.setText(address);
            return convertView;
        }
    }

    private class SuggestionViewHolder {
        protected ImageView addressIcon;
        protected TextView address;
    }


}
