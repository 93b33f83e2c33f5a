/*
 * Shows the customer's orders under three tabs: ongoing, finished and cancelled. Each tab is a
 * fragment created once in onCreateInit and swapped into the content area when its radio button is
 * checked. mCurrentFragment tracks the one shown, and the results of the model's
 * getCustomerServerOrders action go to it: the order list on success, null on failure. The
 * lifecycle overrides only call through to the parent.
 */
package com.ixnenia.customer.module.bws;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.bws.fragment.BwsCustomerOrderListBaseFragment;
import com.ixnenia.customer.module.bws.fragment.BwsCustomerOrderListCanceledFragment;
import com.ixnenia.customer.module.bws.fragment.BwsCustomerOrderListFinishedFragment;
import com.ixnenia.customer.module.bws.fragment.BwsCustomerOrderListOngoingFragment;
import com.ixnenia.customer.module.bws.object.BwsOrder;

import java.util.ArrayList;

public class BwsCustomerOrderListActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener {

    private FragmentManager mFragmentMgr;
    /**
     * Receives the next order-list result; a result that arrives after a tab switch goes to the
     * newly shown fragment.
     */
    private BwsCustomerOrderListBaseFragment mCurrentFragment;
    private BwsCustomerOrderListBaseFragment mOngoingFragment;
    private BwsCustomerOrderListBaseFragment mFinishedFragment;
    private BwsCustomerOrderListBaseFragment mCanceledFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mFragmentMgr = getFragmentManager();
        mOngoingFragment = new BwsCustomerOrderListOngoingFragment();
        mFinishedFragment = new BwsCustomerOrderListFinishedFragment();
        mCanceledFragment = new BwsCustomerOrderListCanceledFragment();
        // The ongoing tab shows first; commitAllowingStateLoss lets the swap go through even after
        // the state has been saved.
        mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mOngoingFragment).commitAllowingStateLoss();
        RadioGroup mTabGroup = (RadioGroup) findViewById(R.id.rg_fragment_selector);
        mTabGroup.setOnCheckedChangeListener(this);
        mCurrentFragment = mOngoingFragment;
    }

    @Override
    protected BwsCustomerOrderListModel createModel() {
        return new BwsCustomerOrderListModel(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getRightBtnStr() {
        // The right button gets an empty label, and its click handler does nothing.
        return "";
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.bws_order_manage);
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The same fragment instances are reused on every switch, and an unknown id leaves the
        // current fragment in place.
        switch (checkedId) {
        case R.id.rb_ongoing:
            mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mOngoingFragment).commitAllowingStateLoss();
            mCurrentFragment = mOngoingFragment;
            break;

        case R.id.rb_finished:
            mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mFinishedFragment).commitAllowingStateLoss();
            mCurrentFragment = mFinishedFragment;
            break;

        case R.id.rb_canceled:
            mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mCanceledFragment).commitAllowingStateLoss();
            mCurrentFragment = mCanceledFragment;
            break;

        default:
            break;
        }
    }

    @Override
    public void onPostExecuteSuccessful(String actionStr) {
        switch (Action.valueOf(actionStr)) {
        case getCustomerServerOrders:
            // The model's list is passed by reference, and the model clears it on its next
            // request.
            ArrayList<BwsOrder> orderList = ((BwsCustomerOrderListModel) getModel()).getOrderList();
            mCurrentFragment.update(orderList);
            break;
        }
    }

    @Override
    public void onPostExecuteFailed(String actionStr, String errMsg) {
        switch (Action.valueOf(actionStr)) {
        case getCustomerServerOrders:
            // The fragment gets null instead of a list when the request fails.
            mCurrentFragment.update(null);
            break;
        }
    }

    /**
     * Names of model actions, passed to the model as strings and read back with valueOf.
     */
    public enum Action {
        getCustomerServerOrders
    }
}
