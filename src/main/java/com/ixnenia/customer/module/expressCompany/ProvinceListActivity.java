/*
 * Shows an autocomplete list of provinces and, once the user picks one, opens the company list for
 * that destination. onCreate hands off to onCreateInit, which fetches the CityUtil instance on a
 * worker thread and then calls onCityLoaded on the UI thread. The adapter, the view field and the
 * item listener exist only after that call. A pick passes the tapped view to onProvinceBtnClick,
 * and an OK result from the company list closes this screen with OK as well.
 */
package com.ixnenia.customer.module.expressCompany;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.KDLCustomerActivity;
import com.ixnenia.customer.utils.CityUtil;

public class ProvinceListActivity extends KDLCustomerActivity {
	private AutoCompleteTextView mProvinceActv;
	private static final String TAG = "ProvinceListActivity";
	private static final String FIRST_TIME_ENTER_PROVINCE_LIST = "first_time_enter_province_list";

	private ProvinceAdapter mProvindeAdapter;
	/**
	 * Set by the worker thread in onCreateInit and read by onCityLoaded, which runs only after
	 * that assignment because it is posted through runOnUiThread.
	 */
	public CityUtil cityUtil;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateInit(savedInstanceState);
	}

	public void onCreateInit(Bundle savedInstanceState) {
		// Load the city data off the UI thread, then build the list on it
		new Thread(new Runnable() {
			@Override
			public void run() {
				cityUtil = CityUtil.getInstance();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "onCityLoaded");
						onCityLoaded();
					}
				});
			}
		}).start();
	}

	public void onCityLoaded() {
		// 初始化适配器
		mProvindeAdapter = new ProvinceAdapter(this, R.layout.item_place_list,
				cityUtil.getProvinceList());
		mProvinceActv = (AutoCompleteTextView) findViewById(R.id.actv_dest_province);
		mProvinceActv.setAdapter(mProvindeAdapter);
		mProvinceActv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onProvinceBtnClick(view);
			}
		});
		SharedPreferences sp = getSharedPreferences();
		// Tests whether the key is present, not what it holds, so the prompt toast shows once;
		// after the first run the stored true keeps it hidden.
		if (!sp.contains(FIRST_TIME_ENTER_PROVINCE_LIST)) {
			sp.edit().putBoolean(FIRST_TIME_ENTER_PROVINCE_LIST, true).commit();
			Toast.makeText(this, R.string.sendto_province_prompt,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_province_list;
	}

	public void onProvinceBtnClick(View v) {
		Object tag = v.getTag();
		Log.i(TAG, "view tag" + v.getTag());
		if (tag != null) {
			// Copying the incoming intent carries its extras on to the company list, with
			// destAreaId added; the tag must be a numeric String, so "31" gives 31.
			Intent intent = new Intent(getIntent());
			intent.setClass(this, CompanyListActivity.class);
			intent.putExtra("destAreaId", Integer.valueOf((String) v.getTag()));
			startActivityForResult(intent, REQUEST_SUBMIT_ORDER);
		}
	}

	private final static int REQUEST_SUBMIT_ORDER = 0x01;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SUBMIT_ORDER:
			// A successful submit further down also closes this screen with OK, so the result
			// passes up to whatever started it.
			if (resultCode == Activity.RESULT_OK) {
				// 直接finish本页面
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
