/*
 * Screen for an order in another place, with two buttons. Send forwards the coordinates received
 * in its starting intent to the company list; query opens order lookup.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.KDLCustomerActivity;
import com.ixnenia.customer.module.expressCompany.CompanyListActivity;

//异地订单
public class AllopatricOrderActivity extends KDLCustomerActivity {

	private double mLng;
	private double mLat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the value when the caller supplied no coordinate, and it is forwarded unchanged on
		// send.
		mLng = getIntent().getDoubleExtra("lng", -1);
		mLat = getIntent().getDoubleExtra("lat", -1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_allopatric_order;
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_order:
			Intent sendIntent = new Intent(this, CompanyListActivity.class);
			sendIntent.putExtra("lng", mLng);
			sendIntent.putExtra("lat", mLat);
			startActivity(sendIntent);
			break;
		case R.id.btn_query_order:
			Intent queryIntent = new Intent(this, QueryOrderActivity.class);
			startActivity(queryIntent);
			break;
		default:
			// Any other button falls back to the base activity's handling.
			super.onBtnClick(v);
			break;
		}
	}
}
