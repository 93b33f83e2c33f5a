/*
 * Lists the orders returned by the waiting-get-goods request, with a detail button and a call
 * button in each row. The adapter picks the label, countdown and phone number from the order's
 * status. For STATUS_CARRIER_ACCEPT_ORDER it counts down the take time and calls the sender; for
 * STATUS_CARRIER_ARRIVED it counts down the deliver time and calls the recipient. The buttons
 * carry tags set at bind time: a DetailTag holding id and status, or the phone string. onClick
 * reads these back to open the screen for that status or the dialer. Data arrives through update,
 * which replaces the shared mOrders list that the adapter reads.
 */
package com.ixnenia.customer.module.bws.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListModel;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.bws.object.BwsTime;
import com.ixnenia.customer.utils.Util;

import java.util.ArrayList;

public class BwsCarrierOrderListWaitingGetGoodsOrderFragment extends BwsCarrierOrderListBaseFragment  implements View.OnClickListener{

    private BwsCarrierWaitingGetOrderAdapter mAdapter;

    public BwsCarrierOrderListWaitingGetGoodsOrderFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater,container, savedInstanceState);
        //init list adapter
        mAdapter = new BwsCarrierWaitingGetOrderAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // onItemClick is empty, so tapping a row does nothing. All actions come from the two
        // buttons inside it.
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void getServerOrders(boolean isShowProgressDialog)
    {
        // The casts assume a BwsCarrierOrderListActivity host and its BwsCarrierOrderListModel.
        // The enum name is the action string for the request.
        BwsCarrierOrderListActivity activity = (BwsCarrierOrderListActivity) getActivity();
        BwsCarrierOrderListModel model = (BwsCarrierOrderListModel) activity.getModel();
        model.getWaitingGetGoodsServerOrders(BwsCarrierOrderListActivity.Action.getWaitingGetGoodsOrders.name(),isShowProgressDialog);
    }

    @Override
    public void update(ArrayList<BwsOrder> orderList)
    {
        mListView.stopRefresh();

        // A null or empty result is swapped for a new empty list, so the adapter keeps a non-null
        // list and earlier rows disappear.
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
            case R.id.btn_check_detail:
                // getView stored a DetailTag on this button, so the cast matches what was bound
                // for the row.
                onCheckDetail((DetailTag) v.getTag());
                break;
            case R.id.btn_call:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself. The number is the string tag set in getView, put after "tel:".
                startActivity(new Intent(Intent.ACTION_DIAL)
                        .setData(Uri.parse("tel:" + v.getTag().toString())));
                break;
            default:
                break;
        }
    }

    private void onCheckDetail( DetailTag tag )
    {
        // Opens a screen through the same status-based routing the waiting-accept list uses, with
        // the id and status taken when the row was bound.
        Util.startCarrierActivityByStatus(mContext,tag.getStatus(),tag.getOrderId());
    }

    /**
     * A view holds only one tag, so the order id and status travel together in this object.
     */
    private class DetailTag
    {
        private int orderId;
        private int status;

        public void setOrderId(int orderId)
        {
            this.orderId = orderId;
        }

        public int getOrderId()
        {
            return this.orderId;
        }

        public void setStatus( int status )
        {
            this.status = status;
        }

        public int getStatus()
        {
            return this.status;
        }
    }


    @Override
    public BaseAdapter getListAdapter()
    {
        return mAdapter;
    }

    private class BwsCarrierWaitingGetOrderAdapter extends BaseAdapter
    {
        Context context;

        public BwsCarrierWaitingGetOrderAdapter(Context context)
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
            GetGoodsViewHolder viewHolder = null;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_carrier_waiting_get_goods, parent, false);
                viewHolder = new GetGoodsViewHolder();
                viewHolder.statusTv = (TextView) view.findViewById(R.id.tv_status);
                viewHolder.timeInfoTv = (TextView) view.findViewById(R.id.tv_remain_time);
                // The detail button is kept as a plain View, since it only needs a click listener
                // and a tag.
                viewHolder.checkDetailBtn = view.findViewById(R.id.btn_check_detail);
                viewHolder.checkDetailBtn.setOnClickListener(BwsCarrierOrderListWaitingGetGoodsOrderFragment.this);
                viewHolder.callBtn = (TextView) view.findViewById(R.id.btn_call);
                viewHolder.callBtn.setOnClickListener(BwsCarrierOrderListWaitingGetGoodsOrderFragment.this);
                view.setTag(viewHolder);
            } else {
                viewHolder = (GetGoodsViewHolder) view.getTag();
            }

            BwsOrder order = (BwsOrder) getItem(position);
            // These defaults remain when the status matches neither case below.
            String callTvText = "";
            String callStr = "";
            int status = order.getStatus();
            switch( status )
            {
                // Here the status label reads "get goods left time", the countdown uses take time,
                // and the sender's phone is passed through Util.tryIlegalStr.
                case BwsOrder.STATUS_CARRIER_ACCEPT_ORDER: // goods not yet taken from the sender
                    viewHolder.statusTv.setText(getString(R.string.bws_get_goods_left_time));
                    String takingCountDown = order.getTime().getCountDownStr(BwsTime.TimeType.takeTime);
                    viewHolder.timeInfoTv.setText(takingCountDown);
                    callTvText = getString(R.string.sender);
                    callStr = Util.tryIlegalStr(order.getBasicOrder().getSender().getPhone());
                    break;
                // Here the label reads "send goods left time", the countdown uses deliver time,
                // and the recipient's phone is the one to call.
                case BwsOrder.STATUS_CARRIER_ARRIVED: // goods on the way to the recipient
                    viewHolder.statusTv.setText(getString(R.string.bws_send_goods_left_time));
                    String deliverCountDown = order.getTime().getCountDownStr(BwsTime.TimeType.deliverTime);
                    viewHolder.timeInfoTv.setText(deliverCountDown);
                    callTvText = getString(R.string.recipient);
                    callStr = Util.tryIlegalStr(order.getBasicOrder().getReceiver().getPhone());
                    break;
                // Any other status sets nothing in this switch, so the call button takes the
                // default label and tag declared above.
                default:
                    break;
            }
            // A new DetailTag is made on every bind, so a recycled row's detail button opens the
            // order it now shows.
            DetailTag tag = new DetailTag();
            tag.setOrderId(order.getOrderId());
            tag.setStatus(order.getStatus());
            viewHolder.checkDetailBtn.setTag(tag);

            viewHolder.callBtn.setText(callTvText);
            // onClick turns this string into the "tel:" address passed to the dialer.
            viewHolder.callBtn.setTag(callStr);
            return view;
        }

    }

    private class GetGoodsViewHolder
    {
        TextView statusTv;
        TextView timeInfoTv;
        View checkDetailBtn;
        TextView callBtn;
    }

}
