/*
 * Lists orders waiting for the carrier to accept them, polls for new ones while the fragment is
 * resumed, and sends an accept request from the operation view in a row. onCreate builds the
 * polling task, onResume starts it and onPause stops it. Each tick calls getServerOrders without a
 * progress dialog. Results return through update, which replaces the shared mOrders list that the
 * adapter reads. Tapping a row opens the screen Util picks for the order's status. Tapping the
 * accept view sends the order id and the app's current longitude and latitude to the host
 * activity's model.
 */
package com.ixnenia.customer.module.bws.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListModel;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.bws.object.BwsTime;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.PeriodTask;

import java.util.ArrayList;

public class BwsCarrierOrderListWaitingAcceptOrderFragment extends BwsCarrierOrderListBaseFragment implements View.OnClickListener{

    private BwsCarrierWaitingAcceptOrderAdapter mAdapter;
    private CarrierGetWaitingAcceptOrderPeriodTask mGetWaitingAcceptOrderPeriodTask;

    public BwsCarrierOrderListWaitingAcceptOrderFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The task is built here, so it already exists when onResume calls start.
        mGetWaitingAcceptOrderPeriodTask = new CarrierGetWaitingAcceptOrderPeriodTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new BwsCarrierWaitingAcceptOrderAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Polling runs only between onResume and onPause, so the fragment makes no timed requests
        // while it is paused.
        mGetWaitingAcceptOrderPeriodTask.start();
    }

    @Override
    public void onPause() {
        mGetWaitingAcceptOrderPeriodTask.stop();
        super.onPause();
    }

    @Override
    public void getServerOrders(boolean isShowProgressDialog)
    {
        // The casts assume the host is a BwsCarrierOrderListActivity with a
        // BwsCarrierOrderListModel. The enum name is passed as the action string for the request.
        BwsCarrierOrderListActivity activity = (BwsCarrierOrderListActivity) getActivity();
        BwsCarrierOrderListModel model = (BwsCarrierOrderListModel) activity.getModel();
        model.getWaitingAcceptServerOrders(BwsCarrierOrderListActivity.Action.getWaitingAcceptOrders.name(),isShowProgressDialog);
    }

    @Override
    public void update(ArrayList<BwsOrder> orderList)
    {
        mListView.stopRefresh();

        // A null or empty result becomes a new empty list, so the adapter never counts a null list
        // after an update, and old rows are cleared.
        if(orderList != null && orderList.size() > 0){
            mOrders = orderList;
        } else {
            mOrders = new ArrayList<BwsOrder>();
        }
        mAdapter.notifyDataSetChanged();
    }



    /**
     * Row positions here run one ahead of mOrders indexes, so tapping position 1 reads
     * mOrders.get(0). The order's status is passed so that Util.startCarrierActivityByStatus can
     * choose which screen to open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //jump to detail page
        //need the status
        Util.startCarrierActivityByStatus(mContext,mOrders.get(position - 1).getStatus(),mOrders.get(position - 1).getOrderId());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.tv_order_operation:
                // The tag on this view is the adapter position set in getView, not an order id.
                // onAcceptOrder looks the order up from it.
                onAcceptOrder((int) v.getTag());
                break;
            default:
                break;
        }

    }

    /**
     * position indexes mOrders directly, with no offset, because it comes from the adapter; a tag
     * of 0 reads mOrders.get(0). Longitude and latitude are read from MyApp at the moment of the
     * tap.
     */
    private void onAcceptOrder(int position){

        int orderId = mOrders.get(position).getOrderId();

        BwsCarrierOrderListActivity activity = (BwsCarrierOrderListActivity) getActivity();
        BwsCarrierOrderListModel model = (BwsCarrierOrderListModel) activity.getModel();
        double lng = MyApp.getInstance().getCurrentLng();
        double lat = MyApp.getInstance().getCurrentLat();

        // Only the request is sent here. mOrders and the adapter are changed later, when update
        // delivers a new list.
        model.acceptOrder(BwsCarrierOrderListActivity.Action.acceptOrder.name(), orderId, lng, lat);
    }

    @Override
    public BaseAdapter getListAdapter()
    {
        return mAdapter;
    }

    /**
     * get unaccepted order period task
     */
    class CarrierGetWaitingAcceptOrderPeriodTask extends PeriodTask {

        @Override
        protected int getPeriod() {
            // Delay and period are both 30000, so the first poll comes one full interval after
            // start instead of at once.
            return 30000;
        }

        @Override
        protected int getDelay() {
            return 30000;
        }

        @Override
        protected void onTime() {
            // Passing false refreshes in the background without showing a progress dialog on each
            // tick.
            getServerOrders(false);
        }
    }

    /**
     * Binds waiting-accept orders to rows by reading the fragment's mOrders on every call.
     */
    private class BwsCarrierWaitingAcceptOrderAdapter extends BaseAdapter
    {
        Context context;

        public BwsCarrierWaitingAcceptOrderAdapter(Context context)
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            AcceptViewHolder viewHolder = null;
            if (convertView == null) {
                // The row is inflated against parent without attaching it, so it gets the parent's
                // layout params. The holder is built only for new rows.
                view = LayoutInflater.from(context).inflate(R.layout.item_carrier_waiting_accept, parent, false);
                viewHolder = new AcceptViewHolder();
                viewHolder.timeInfoTv = (TextView) view.findViewById(R.id.tv_time_info);
                viewHolder.addressTv = (TextView) view.findViewById(R.id.tv_address);
                viewHolder.orderOperateView = (TextView) view.findViewById(R.id.tv_order_operation);

                // All accept views share the fragment as their listener, and onClick finds the row
                // through the position tag.
                viewHolder.orderOperateView.setOnClickListener(BwsCarrierOrderListWaitingAcceptOrderFragment.this);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AcceptViewHolder) view.getTag();
            }
            // recycled rows must carry the position they currently show
            viewHolder.orderOperateView.setTag(position);

            BwsOrder order = (BwsOrder) getItem(position);

            // The countdown uses the accept-time value of the order's BwsTime and is shown after
            // the localized "left time" label.
            String timeInfo = order.getTime().getCountDownStr(BwsTime.TimeType.acceptTime);
            viewHolder.timeInfoTv.setText(getString(R.string.bws_accept_order_left_time) + timeInfo);
            // The label and green background are set on every bind, so recycled rows always show
            // the accept action.
            viewHolder.orderOperateView.setText(getResources().getString(R.string.bws_accept_order));
            viewHolder.orderOperateView.setBackgroundResource(R.drawable.round_green);
            // The address shown is the sender's address from the basic order.
            viewHolder.addressTv.setText(order.getBasicOrder().getSender().getAddress());

            return view;
        }

    }

    private class AcceptViewHolder
    {
        TextView timeInfoTv;
        TextView addressTv;
        TextView orderOperateView;
    }
}
