/*
 * Hosts the address-management screen, which shows either the recipient list or the sender list in
 * one container and switches between them from a radio group. The shown type is kept in
 * mFragmentType (0 recipient, 1 sender) and passed as "contactType" to AddressEditActivity when
 * the title's right button is tapped, so a new address is added for the list currently in view.
 * The screen starts on the recipient list.
 */
package com.ixnenia.customer.module.address;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.address.fragment.AddressListBaseFragment;
import com.ixnenia.customer.module.address.fragment.AddressListRecipientFragment;
import com.ixnenia.customer.module.address.fragment.AddressListSenderFragment;

/**
 * 地址管理页面（收件人 / 寄件人）
 */
public class AddressListActivity extends TitleActivity implements
		RadioGroup.OnCheckedChangeListener {

	private AddressListBaseFragment mRecipientFragment;
	private AddressListBaseFragment mSenderFragment;

	private FragmentManager mFragmentMgr;
	/**
	 * Mirrors the fragment currently shown: 1 while the sender list is in the container, 0 for the
	 * recipient list.
	 */
	private int mFragmentType;

	@Override
	public int getLayoutId() {
		return R.layout.activity_address_list;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		mFragmentMgr = getFragmentManager();
		// Both fragments are built once here, and each switch replaces the container with one of
		// these same two instances.
		mRecipientFragment = new AddressListRecipientFragment();
		mSenderFragment = new AddressListSenderFragment();
		// Shows the recipient list before the listener is attached, so the first display doesn't
		// depend on a radio-group callback.
		setAddressFragment(0);

		((RadioGroup) findViewById(R.id.rg_fragment_selector))
				.setOnCheckedChangeListener(this);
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
		Intent intent = new Intent(this, AddressEditActivity.class);
		// Sends 0 or 1, matching the list in view when the button is tapped.
		intent.putExtra("contactType",
				mFragmentType);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_recipient:
			setAddressFragment(0);
			break;
		case R.id.rb_sender:
			setAddressFragment(1);
			break;
		default:
			break;
		}
	}

	// 1 为寄件人，其余为收件人
	private void setAddressFragment(int type) {
		// Any value other than 1 falls into the recipient branch, so the 0 passed from
		// onCreateInit and from the recipient button both land there.
		switch (type) {
		case 1:
			mFragmentType = 1;
			mFragmentMgr
					.beginTransaction()
					.replace(R.id.layout_fragment_content, mSenderFragment)
					.commitAllowingStateLoss();
			break;

		default:
			mFragmentType = 0;
			mFragmentMgr
					.beginTransaction()
					.replace(R.id.layout_fragment_content, mRecipientFragment)
					.commitAllowingStateLoss();
			break;
		}
	}
}
