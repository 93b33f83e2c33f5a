/*
 * Shows the recipient or sender address list in one container, switched by a radio group, with
 * recipients shown first. Both fragments are created once in onCreateInit and reused on every
 * switch. The add button opens AddressEditActivity and passes the type currently shown, which that
 * screen uses for its title and for the stored contact type.
 */
package com.ixnenia.customer.controller;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.address.fragment.AddressListBaseFragment;
import com.ixnenia.customer.controller.address.fragment.AddressListRecipientFragment;
import com.ixnenia.customer.controller.address.fragment.AddressListSenderFragment;

public class AddressListActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener {
	private FragmentManager mFragmentMgr;
	private AddressListBaseFragment mSenderFragment;
	private AddressListBaseFragment mRecipientFragment;
	/**
	 * 0 for recipients and 1 for senders; sent as the "contactType" extra.
	 */
	private int mFragmentType;
	@Override
	public int getLayoutId() {
		return R.layout.activity_address_list;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		mFragmentMgr = getFragmentManager();
		mRecipientFragment = new AddressListRecipientFragment();
		mSenderFragment = new AddressListSenderFragment();
		setAddressFragment(0);
		((RadioGroup)findViewById(R.id.rg_fragment_selector)).setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public String getRightBtnStr() {
		return getString(R.string.add);
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.address_manage);
	}

	@Override
	public void onRightBtnClick() {
		// Started without a result request, so the RESULT_OK set by the edit screen is not
		// received here.
		Intent intent = new Intent(this, AddressEditActivity.class);
		intent.putExtra("contactType", mFragmentType);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId){
		case R.id.rb_recipient://收件人
			setAddressFragment(0);
			break;
		case R.id.rb_sender://寄件人
			setAddressFragment(1);
			break;
		}
	}
	/**
	 * Any type other than 1 shows recipients; commitAllowingStateLoss lets a switch happen even
	 * after state is saved, without throwing.
	 */
	private void setAddressFragment(int type){
		switch (type){
		case 1:
			mFragmentType = 1;
			mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mSenderFragment).commitAllowingStateLoss();
			break;
		default:
			mFragmentType = 0;
			mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mRecipientFragment).commitAllowingStateLoss();
		}
	}
}
