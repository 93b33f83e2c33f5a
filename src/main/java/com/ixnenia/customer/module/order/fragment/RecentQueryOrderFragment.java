/*
 * Shows the recent query records supplied by the host QueryOrderActivity in a list. Tapping a row
 * opens the logistics detail for that single bill, and a long press asks for confirmation, then
 * deletes the record and saves the set back through the host. The data is held twice: once as the
 * set obtained from the host, and once as an indexable list copy that the adapter and the click
 * positions use. A deletion must update both so that positions stay aligned. The host must be a
 * QueryOrderActivity, because both onCreateView and the delete handler cast getActivity() to it.
 */
package com.ixnenia.customer.module.order.fragment;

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
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.order.LogisticDetailActivity;
import com.ixnenia.customer.module.order.QueryOrderActivity;
import com.ixnenia.customer.module.order.QueryOrderActivity.LogisticRecord;

import java.util.ArrayList;
import java.util.HashSet;

public class RecentQueryOrderFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    final String TAG = getClass().getSimpleName();
    /**
     * Reads mLogisticRecordList directly, so it must be notified after any change to that list.
     */
    private RecentQueryOrderFragment.RecentQueryOrderAdapter mAdapter;
    private ListView mRecentQueryListView;
    private Context mContext;

    /**
     * The set returned by getRecentQueryList. Deletions are applied to this object and then passed
     * to saveRecentQueryList.
     */
    private HashSet<LogisticRecord> mRecentQueryList ;
    /**
     * The indexable copy of the set. ListView positions index into it, and its order is the set's
     * iteration order.
     */
    private ArrayList<LogisticRecord> mLogisticRecordList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG,"onAttach");
        this.mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        // Rebuilt on each onCreateView. The clear matters because this field outlives the view, so
        // a recreated view would otherwise list every record twice.
        mRecentQueryList = ((QueryOrderActivity) getActivity()).getRecentQueryList();
        mLogisticRecordList.clear();
        mLogisticRecordList.addAll(mRecentQueryList);
        View v = inflater.inflate(R.layout.fragment_recent_query_order, container, false);

        mRecentQueryListView = (ListView) v.findViewById(R.id.recent_query_list);
        mAdapter = new RecentQueryOrderFragment.RecentQueryOrderAdapter();
        mRecentQueryListView.setAdapter(mAdapter);
        mRecentQueryListView.setOnItemClickListener(this);
        mRecentQueryListView.setOnItemLongClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the recent query list are handled. Any other parent id is ignored.
        switch (parent.getId()) {
            case R.id.recent_query_list:
                LogisticRecord record = mLogisticRecordList.get(position);
                // 跳转到物流详情界面
                Intent intentQueryOrderDetail = new Intent(getActivity(), LogisticDetailActivity.class);
                intentQueryOrderDetail.putExtra("express_id", record.getExpressId());
                intentQueryOrderDetail.putExtra("express_name", record.getExpressName());
                // Wraps the single bill in a list so the detail screen gets the same "order_list"
                // extra shape as a multi-bill query.
                ArrayList<String> orderList = new ArrayList<>();
                orderList.add(record.getBillCode());
                intentQueryOrderDetail.putStringArrayListExtra("order_list", orderList);
                // A plain startActivity, so no result comes back to this fragment or its host.
                startActivity(intentQueryOrderDetail);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        SweetAlertDialog deleteRecordDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.delete))
                .setConfirmText(getString(R.string.confirm))
                .showCancelButton(true)
                .setCancelText(getString(R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The set entry is removed by using the record read from the list, and
                        // only then is the list entry removed by index. If the list were removed
                        // first, position would point at the following record.
                        mRecentQueryList.remove(mLogisticRecordList.get(position));
                        mLogisticRecordList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        ((QueryOrderActivity) getActivity()).saveRecentQueryList(mRecentQueryList);
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                });
        deleteRecordDialog.show();

        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    private class RecentQueryOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list and reports 0 rows in that case.
            return mLogisticRecordList != null ? mLogisticRecordList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mLogisticRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecentQueryOrderFragment.RecentQueryOrderAdapter.ViewHolder holder;
            // A new row is inflated and its ViewHolder attached only when there is no recycled
            // view. Recycled rows reuse the holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recent_query_order, parent, false);
                holder = new RecentQueryOrderFragment.RecentQueryOrderAdapter.ViewHolder();
                holder.expressName = (TextView) convertView.findViewById(R.id.item_express_name);
                holder.billCode = (TextView) convertView.findViewById(R.id.item_bill_code);
                convertView.setTag(holder);
            } else {
                holder = (RecentQueryOrderFragment.RecentQueryOrderAdapter.ViewHolder) convertView.getTag();
            }
            LogisticRecord record = mLogisticRecordList.get(position);
            holder.expressName.setText(record.getExpressName());
            holder.billCode.setText(record.getBillCode());
            return convertView;
        }

        private class ViewHolder {
            TextView expressName;
            TextView billCode;
        }
    }
}
