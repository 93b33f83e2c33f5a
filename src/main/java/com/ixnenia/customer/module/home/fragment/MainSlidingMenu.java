/*
 * Shows the side menu's four entries and opens the matching screen when one is tapped, using this
 * fragment as the click listener for every entry. The address entry forwards the host activity's
 * city and coordinates to the next screen. Taps on any other view go to the base fragment's button
 * handler.
 */
package com.ixnenia.customer.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.KDLCustomerFragment;
import com.ixnenia.customer.module.address.bwsAddress.BwsAddressListActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderListActivity;
import com.ixnenia.customer.module.profile.SettingActivity;
import com.ixnenia.customer.module.profile.TellFriendsActivity;

public class MainSlidingMenu extends KDLCustomerFragment implements View.OnClickListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated with attachToRoot false because the fragment system adds the
		// returned view to the container itself.
		View v = inflater.inflate(R.layout.fragment_sliding_menu_list, container, false);
		v.findViewById(R.id.tr_menu_bws_order).setOnClickListener(this);
		v.findViewById(R.id.tr_menu_bws_address).setOnClickListener(this);
		v.findViewById(R.id.tr_menu_share).setOnClickListener(this);
		v.findViewById(R.id.tr_menu_setting).setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tr_menu_bws_order:
			startActivity(new Intent(getActivity(), BwsCustomerOrderListActivity.class));
			break;
		case R.id.tr_menu_bws_address:
			 // The city and coordinates come from the Intent that started the host activity.
			 // Missing coordinates default to 0. If that Intent is null, nothing is opened.
			 Intent data = getActivity().getIntent();
			 if(data!=null){
				String currentCity = data.getStringExtra("currentCity");
				double lng = data.getDoubleExtra("lng", 0);
				double lat = data.getDoubleExtra("lat", 0);
				
				Intent intent = new Intent(getActivity(), BwsAddressListActivity.class);
				intent.putExtra("currentCity", currentCity);
				intent.putExtra("lng", lng);
				intent.putExtra("lat", lat);
				startActivity(intent);
			 }
			break;
		case R.id.tr_menu_share:
			 startActivity(new Intent(getActivity(), TellFriendsActivity.class));
			break;
		case R.id.tr_menu_setting:
			 startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		
		default:
			// Ids not handled above fall through to the base fragment's onBtnClick.
			super.onBtnClick(v);
			break;
		}
	}
	
}
