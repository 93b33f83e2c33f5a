/*
 * Shows a province picker whose buttons call onProvinceBtnClick; the clicked button's tag becomes
 * the destAreaId extra for CompanyListActivity, which is started with the incoming intent's
 * extras.
 */
package com.ixnenia.customer.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixnenia.customer.R;

/**
 * Used for province geography list.
 */
public class ProvinceListActivity extends TitleActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_province_list;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
	}
	
	public void onProvinceBtnClick(View view) {
		Log.i(TAG, "view tag" + view.getTag());
		// Copying getIntent() keeps every extra this screen received; the tag must be a String
		// holding an integer, or the cast or Integer.valueOf throws.
		startActivity(new Intent(getIntent())
		.setClass(this, CompanyListActivity.class)
		.putExtra("destAreaId",
				Integer.valueOf((String) view.getTag())));
		// Finishing here drops the province list from the back stack, so going back from the
		// company list skips it.
		finish();
	}
	
	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		// The title is a fixed Chinese string, not a string resource.
		return "选择收件地区";
	}

	@Override
	public void onRightBtnClick() {

	}

}
