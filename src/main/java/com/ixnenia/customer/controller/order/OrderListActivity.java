/*
 * Shows one order-list fragment at a time in the content container and swaps among three fragments
 * (ongoing, finished, canceled) as the radio group's checked button changes. The three fragments
 * are created once in onCreateInit, and every swap reuses them. Each replace removes the fragment
 * currently in the container and adds one of the kept instances. The ongoing list is placed before
 * the listener is attached, so it shows first without a check event. Page start and end are
 * reported to the analytics agent around resume and pause.
 */
package com.ixnenia.customer.controller.order;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.TitleActivity;
import com.ixnenia.customer.controller.order.fragment.OrderListBaseFragment;
import com.ixnenia.customer.controller.order.fragment.OrderListCanceledFragment;
import com.ixnenia.customer.controller.order.fragment.OrderListFinishedFragment;
import com.ixnenia.customer.controller.order.fragment.OrderListOngoingFragment;
import com.umeng.analytics.MobclickAgent;

public class OrderListActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener {

    private FragmentManager mFragmentMgr;
    private OrderListBaseFragment mOngoingFragment ;
    private OrderListBaseFragment mFinishedFragment;
    private OrderListBaseFragment mCanceledFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        
        mFragmentMgr = getFragmentManager();
        mOngoingFragment = new OrderListOngoingFragment();
        mFinishedFragment = new OrderListFinishedFragment();
        mCanceledFragment = new OrderListCanceledFragment();
        // Using commitAllowingStateLoss keeps the transaction from throwing if the activity's
        // state was already saved. The ongoing fragment is the default view.
        mFragmentMgr.beginTransaction().replace(R.id.laout_fragment_content, mOngoingFragment).commitAllowingStateLoss();
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.rg_fragment_selector);
        radioGroup.setOnCheckedChangeListener(this);
    }    

    @Override
    protected void onResume() {
        // The same page name is passed to onPageEnd in onPause, so the two calls bracket the time
        // this screen is in the foreground.
        MobclickAgent.onPageStart("ddgl_page"); 
        MobclickAgent.onResume(this);  
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ddgl_page");
        MobclickAgent.onPause(this);  
        super.onPause();
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.order_manage);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the three buttons matches no case, so the current fragment stays in
        // place.
        switch(checkedId){
        case R.id.rb_ongoing:
            mFragmentMgr.beginTransaction().replace(R.id.laout_fragment_content, mOngoingFragment).commitAllowingStateLoss();
            break;
        case R.id.rb_finished:
            mFragmentMgr.beginTransaction().replace(R.id.laout_fragment_content, mFinishedFragment).commitAllowingStateLoss();
            break;
        case R.id.rb_canceled:
            mFragmentMgr.beginTransaction().replace(R.id.laout_fragment_content, mCanceledFragment).commitAllowingStateLoss();
            break;
        }
        
    }

}
