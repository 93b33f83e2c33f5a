package com.ixnenia.customer.module.bws.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.framework.KDLApplication;
import com.widget.PullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Base list of one tab of carrier orders (carrier twin of BwsCustomerOrderListBaseFragment). The
 * host activity must be a BwsCarrierOrderListActivity; it hands fetched lists back through
 * update(). Subclasses set their own adapter on mListView.
 */
public abstract class BwsCarrierOrderListBaseFragment extends Fragment implements
        AdapterView.OnItemClickListener, PullToRefreshListView.IPullToRefreshListViewListener {
    protected String TAG = this.getClass().getSimpleName();
    protected PullToRefreshListView mListView;
    protected Context mContext;
    /**
     * Starts empty so adapters report zero rows until the first update().
     */
    protected ArrayList<BwsOrder> mOrders = new ArrayList<BwsOrder>();

    /**
     * Fetches this tab's orders; the result comes back through update().
     */
    public abstract void getServerOrders(boolean isShowProgressDialog);

    /**
     * Called with the fetched orders, or null when the fetch failed.
     */
    public abstract void update(ArrayList<BwsOrder> orderList);

    public abstract BaseAdapter getListAdapter();

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_list, container, false);
        mListView = (PullToRefreshListView) v.findViewById(R.id.lv_orders);
        mListView.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load of the tab; later loads come from pull-to-refresh or the subclass.
        if (KDLApplication.isUserLogin()) {
            getServerOrders(true);
        }
    }

    @Override
    public void onRefresh() {
        getServerOrders(false);
    }
}
