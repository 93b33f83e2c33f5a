/*
 * Shows one category of the customer's orders in a pull-to-refresh list, with a concrete subclass
 * choosing the category through getOrderCategory. The lifecycle sets things up in order: onAttach
 * stores the context, onCreate builds the adapter, and onCreateView binds that adapter to the list
 * and registers this fragment as click and refresh listener. onResume (for a logged-in user) and
 * each pull-to-refresh ask the host activity's model for orders of the subclass's category. A list
 * handed to update replaces mOrders, and the adapter reads mOrders on every call, so rows always
 * reflect the latest update. The host activity must be a BwsCustomerOrderListActivity, because
 * getServerOrders casts to it.
 */
package com.ixnenia.customer.module.bws.fragment;

import android.app.Activity;
import android.app.Fragment;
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
import com.ixnenia.customer.module.bws.BwsCustomerOrderListActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderListModel;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.bws.object.BwsReceiver;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
import com.widget.PullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;

public abstract class BwsCustomerOrderListBaseFragment extends Fragment implements
		AdapterView.OnItemClickListener, PullToRefreshListView.IPullToRefreshListViewListener {
	/**
	 * Taken from the runtime class, so log lines carry the concrete subclass name, not this base
	 * class.
	 */
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Category codes that subclasses return from getOrderCategory; the chosen one is passed to the
	 * model with each order request.
	 */
	public static final int REQUERY_TYPE_ONGOING = 0x2;
	public static final int REQUERY_TYPE_FINISHED = 0x3;
	public static final int REQUERY_TYPE_CANCELED = 0x4;
	private PullToRefreshListView mListView;
	private BwsOrderAdapter mAdapter;
	/**
	 * Read by update, the adapter and onItemClick; update replaces the whole list instead of
	 * changing it in place, and it is never set to null.
	 */
	private ArrayList<BwsOrder> mOrders = new ArrayList<BwsOrder>();
	/**
	 * Set in onAttach; the adapter inflates rows with it and onItemClick passes it on, so neither
	 * works before the fragment is attached.
	 */
	private Context mContext;

	/**
	 * Caches one row's TextViews in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		TextView receiver;
		TextView phone;
		TextView address;
		TextView time;
		TextView info;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		// Created here, before onCreateView, so the list can be bound to an existing adapter.
		mAdapter = new BwsOrderAdapter();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_order_list, container,
				false);
		mListView = (PullToRefreshListView) v.findViewById(R.id.lv_orders);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		return v;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		// With no logged-in user, nothing is requested and the list keeps its current contents.
		if (KDLApplication.isUserLogin()) {
			getServerOrders();
		}
		super.onResume();
	}

	@Override
	public void onRefresh() {
		getServerOrders();
	}

	private void getServerOrders() {
		// getActivity() is cast directly, so a different host activity throws ClassCastException
		// here.
		BwsCustomerOrderListActivity parent = (BwsCustomerOrderListActivity) getActivity();
		BwsCustomerOrderListModel model = (BwsCustomerOrderListModel) parent
				.getModel();
		// The model gets the action's enum name and this fragment's category code; no list is
		// returned here, and the orders come back to the list only through update.
		model.getCustomerServerOrders(
				BwsCustomerOrderListActivity.Action.getCustomerServerOrders
						.name(), getOrderCategory());
	}

	/**
	 * The pull indicator is stopped first, so it ends whether or not any orders arrived.
	 */
	public void update(ArrayList<BwsOrder> orderList) {
		// 停止刷新
		mListView.stopRefresh();
		// A null or empty result becomes a new empty list, so getCount returns 0 instead of
		// failing on null.
		if (orderList != null && orderList.size() > 0) {
			mOrders = orderList;
		} else {
			mOrders = new ArrayList<BwsOrder>();
		}
		// 更新列表
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract int getOrderCategory();

	private class BwsOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads mOrders at call time, so reassigning it in update and then calling
			// notifyDataSetChanged is enough to refresh the list.
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate and cache views only for a new row; a recycled row reuses the holder stored
			// in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_list, parent, false);
				holder = new ViewHolder();
				holder.receiver = (TextView) convertView
						.findViewById(R.id.tv_receiver);
				holder.phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.address = (TextView) convertView
						.findViewById(R.id.tv_addr);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				holder.info = (TextView) convertView
						.findViewById(R.id.tv_order_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.d(TAG, "getView position: " + position);
			BwsReceiver receiver = mOrders.get(position).getBasicOrder()
					.getReceiver();
			holder.receiver.setText(receiver.getName());
			// The fallback text is the unknown-status label followed by the raw code, for example
			// the label then "9" for status 9. Any status in the switch overwrites it.
			String info = getString(R.string.bws_status_unknown)
					+ mOrders.get(position).getStatus();
			// map the order status code to its display text
			switch (mOrders.get(position).getStatus()) {
			case BwsOrder.STATUS_NEW:
				info = getString(R.string.bws_status_waiting_accept);
				break;
			case BwsOrder.STATUS_CARRIER_ACCEPT_ORDER:
				info = getString(R.string.bws_status_carrier_accept);
				break;
			case BwsOrder.STATUS_CARRIER_ARRIVED:
				info = getString(R.string.bws_status_carrier_get_goods);
				break;
			case BwsOrder.STATUS_GOODS_ARRIVED:
				info = getString(R.string.bws_finished_order);
				break;
			case BwsOrder.STATUS_CANCEL_BY_CUSTOMER:
				info = getString(R.string.bws_status_customer_cancel);
				break;
			case BwsOrder.STATUS_CANCEL_BY_CARRIER:
				info = getString(R.string.bws_status_carrier_cancel);
				break;
			default:

			}
			holder.phone.setText(receiver.getPhone());
			holder.address.setText(receiver.getAddress());
			holder.time.setText(mOrders.get(position).getTime().getFormatMtime());
			holder.info.setText(info);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before indexing mOrders, so position 1 opens
		// the first order.
		Util.startActivityByStatus(mContext, mOrders.get(position-1).getStatus(), mOrders
				.get(position-1).getOrderId(), true);
	}

}
