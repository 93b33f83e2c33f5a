/*
 * Hosts two ways of choosing an address, switching through a radio group between an input fragment
 * and a fragment listing saved addresses. onCreateInit sets the title from the AddressType extra,
 * builds both fragments once and shows the input fragment first. onCheckedChanged then replaces
 * the content area with the fragment the checked button names.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.bws.BwsCustomerCalculatePriceActivity;

/**
 * 快递助手在选择地址的Activity
 */
public class BwsAddressSelectActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener{

    private FragmentManager mFragmentMgr;

    private BwsAddressInputFragment mInputFragment;
    private BwsAddressSelectFromListFragment mSelectFragment;


    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        // The extra is required, because a switch on a null enum throws a NullPointerException.
        final BwsCustomerCalculatePriceActivity.AddressType addressType =
                (BwsCustomerCalculatePriceActivity.AddressType) getIntent().getSerializableExtra("bwsAddressType");
        switch(addressType){
            case sender:
                mTitle.setText(getString(R.string.sender_info));
                break;
            case receiver:
                mTitle.setText(getString(R.string.recipient_info));
                break;
        }
        mFragmentMgr = getFragmentManager();
        mInputFragment = new BwsAddressInputFragment();
        // Both fragments are kept in fields, so switching tabs back and forth reuses the same two
        // instances rather than building new ones.
        mSelectFragment = new BwsAddressSelectFromListFragment();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_fragment_selector);
        radioGroup.setOnCheckedChangeListener(this);
        // commitAllowingStateLoss commits even after the activity's state has been saved. The cost
        // is that the change may be missing if that state is later restored.
        mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mInputFragment).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bws_address_select;
    }

    @Override
    public String getTitleStr() {
        return "";
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_input_address:
                mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content,mInputFragment).commitAllowingStateLoss();
                break;
            case R.id.rb_select_address:
                mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content,mSelectFragment).commitAllowingStateLoss();
        }
    }
}
