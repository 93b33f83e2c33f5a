/*
 * Order management screen with three tabs (ongoing, finished, canceled) chosen by a radio group.
 * Each tab swaps its fragment into the same container. All three fragments are created once in
 * onCreateInit and reused on every switch, with the ongoing list shown first. onResume and onPause
 * pair the analytics page and session calls.
 */
package com.ixnenia.customer.module.order;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.order.fragment.OrderListBaseFragment;
import com.ixnenia.customer.module.order.fragment.OrderListCanceledFragment;
import com.ixnenia.customer.module.order.fragment.OrderListFinishedFragment;
import com.ixnenia.customer.module.order.fragment.OrderListOngoingFragment;
import com.umeng.analytics.MobclickAgent;

public class OrderListActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Each tab's fragment is kept for the activity's lifetime, so switching back reuses the same
     * instance instead of building a new one.
     */
    private OrderListBaseFragment mOngoingFragment;
    private OrderListBaseFragment mFinishedFragment;
    private OrderListBaseFragment mCanceledFragment;

    private FragmentManager mFragmentMgr;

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
        // The ongoing tab is loaded first; commitAllowingStateLoss lets the commit go ahead even
        // after state has been saved, at the risk of the change being lost on restore.
        mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mOngoingFragment)
                .commitAllowingStateLoss();
        ((RadioGroup) findViewById(R.id.rg_fragment_selector)).setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        // The page name must match the one passed to onPageEnd in onPause for the analytics page
        // timing to pair up.
        MobclickAgent.onPageStart("ddgl_page"); // 手动统计页面
        MobclickAgent.onResume(this); // 统计时长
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
        return getString(R.string.sm_order_manage);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids not listed leave the current fragment in place.
        switch (checkedId) {
            case R.id.rb_ongoing:
                mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mOngoingFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_finished:
                mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mFinishedFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_canceled:
                mFragmentMgr.beginTransaction().replace(R.id.layout_fragment_content, mCanceledFragment)
                        .commitAllowingStateLoss();
                break;
        }
    }
}
