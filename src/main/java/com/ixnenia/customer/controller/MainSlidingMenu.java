/*
 * Provides the sliding side menu: it inflates five menu rows, registers itself as their click
 * listener, and opens one activity per row. The coupon and order rows both start
 * OrderListActivity; ids it does not know are passed to the parent fragment's onBtnClick.
 */
package com.ixnenia.customer.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenia.customer.KDLCustomerFragment;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.order.OrderListActivity;

/**
 * Sliding menu with entries for orders, addresses, sharing and settings.
 */
public class MainSlidingMenu extends KDLCustomerFragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent's onCreateView runs first, but its returned view is discarded in favour of
		// the menu layout inflated here.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sliding_menu_list, container, false);
		// Each row that should react must be registered here; a row left out never reaches
		// onClick.
		view.findViewById(R.id.tr_menu_coupon).setOnClickListener(this);
		view.findViewById(R.id.tr_menu_order).setOnClickListener(this);
		view.findViewById(R.id.tr_menu_address).setOnClickListener(this);
		view.findViewById(R.id.tr_menu_share).setOnClickListener(this);
		view.findViewById(R.id.tr_menu_setting).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tr_menu_coupon:
			startActivity(new Intent(getActivity(), OrderListActivity.class));
			break;
		case R.id.tr_menu_order:
			startActivity(new Intent(getActivity(), OrderListActivity.class));
			break;
		case R.id.tr_menu_address:
			startActivity(new Intent(getActivity(), AddressListActivity.class));
			break;
		case R.id.tr_menu_share:
			startActivity(new Intent(getActivity(), TellFriendsActivity.class));
			break;
		case R.id.tr_menu_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;

		default:
			// Clicks from views other than the five rows fall back to the parent fragment's
			// handler.
			super.onBtnClick(view);
			break;
		}
	}
}
