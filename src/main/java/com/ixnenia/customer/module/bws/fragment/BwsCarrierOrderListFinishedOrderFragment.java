/*
 * Shows the carrier's finished orders in the list built by the base fragment, and opens a
 * finished-order detail screen from the operation view in a row. onCreateView attaches the adapter
 * to the base view. getServerOrders asks the host activity's model for finished orders, and the
 * result comes back through update, which replaces the shared mOrders list and notifies the
 * adapter. The adapter reads mOrders on every call, so rows match whatever list update last
 * stored. The host must be a BwsCarrierOrderListActivity, because getServerOrders casts the
 * activity to that type.
 */
package com.ixnenia.customer.module.bws.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailFinishedActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListModel;
import com.ixnenia.customer.module.bws.object.BwsOrder;

import java.util.ArrayList;

public class BwsCarrierOrderListFinishedOrderFragment extends BwsCarrierOrderListBaseFragment implements View.OnClickListener {

    private BwsCarrierFinishedAdapter mAdapter;

    public BwsCarrierOrderListFinishedOrderFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base view is created first, because the adapter set up next is attached to mListView
        // and built from mContext.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //init list adapter
        mAdapter = new BwsCarrierFinishedAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Row clicks go to onItemClick, which is empty here, so the only way to open a detail
        // screen is the operation view inside each row.
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void getServerOrders(boolean isShowProgressDialog)
    {
        // Both casts assume the host is a BwsCarrierOrderListActivity whose model is a
        // BwsCarrierOrderListModel. Any other host throws ClassCastException.
        BwsCarrierOrderListActivity activity = (BwsCarrierOrderListActivity) getActivity();
        BwsCarrierOrderListModel model = (BwsCarrierOrderListModel) activity.getModel();
        model.getFinishedServerOrders(BwsCarrierOrderListActivity.Action.getFinishedOrders.name(),isShowProgressDialog);
    }

    @Override
    public void update(ArrayList<BwsOrder> orderList)
    {
        // The refresh is stopped for every result, including empty ones, before the data swap.
        mListView.stopRefresh();

        // A null or empty result is replaced by a new empty list. After any update, getCount and
        // getItem read a non-null list, and rows left from an earlier result are cleared.
        if(orderList != null && orderList.size() > 0){
            mOrders = orderList;
        } else {
            mOrders = new ArrayList<BwsOrder>();

        }
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.tv_order_operation:
                Intent intent = new Intent(getActivity(), BwsCarrierOrderDetailFinishedActivity.class);
                // getView stored order.getOrderId() as this view's tag, so the cast unboxes that
                // id. The detail activity receives it under the key "orderid".
                intent.putExtra("orderid", (int) v.getTag());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public BaseAdapter getListAdapter()
    {
        return mAdapter;
    }


    /**
     * Binds finished orders to rows. It holds no copy of the data and indexes the fragment's
     * mOrders directly.
     */
    private class BwsCarrierFinishedAdapter extends BaseAdapter
    {
        Context context;

        public BwsCarrierFinishedAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return mOrders.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mOrders.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is simply its position in mOrders.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            FinishedViewHolder viewHolder = null;
            // A row is inflated and its holder built only when no recycled view is offered.
            // Recycled views bring their holder back through the view tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_carrier_finished, null);
                viewHolder = new FinishedViewHolder();
                viewHolder.orderIdTv = (TextView) view.findViewById(R.id.tv_order_id);
                viewHolder.endTimeTv = (TextView) view.findViewById(R.id.tv_end_time);
                viewHolder.orderOperateView = (TextView) view.findViewById(R.id.tv_order_operation);
                // Every row shares the fragment as its click listener, and onClick tells rows
                // apart by the tag set below.
                viewHolder.orderOperateView.setOnClickListener(BwsCarrierOrderListFinishedOrderFragment.this);

                view.setTag(viewHolder);
            } else {
                viewHolder = (FinishedViewHolder) view.getTag();
            }

            BwsOrder order = (BwsOrder) getItem(position);

            // These fields are set on every bind, so a recycled row shows the new order's id and
            // formatted deliver time.
            viewHolder.orderIdTv.setText(String.valueOf(order.getOrderId()));
            viewHolder.endTimeTv.setText(order.getTime().getFormatDeliverTime());

            // The tag is refreshed on every bind, so a click opens the order the row now shows and
            // not one it held before recycling.
            viewHolder.orderOperateView.setTag(order.getOrderId());

            return view;
        }

    }

    private class FinishedViewHolder
    {
        TextView orderIdTv;
        TextView endTimeTv;
        TextView orderOperateView;
    }
}
