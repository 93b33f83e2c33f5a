/*
 * Lists the saved delivery contacts inside BwsAddressSelectActivity and hands the tapped contact's
 * id to whoever started that activity. onResume starts a thread on run(), which reads all contacts
 * from the database and posts them to mHandler. handleMessage then swaps mContacts and refreshes
 * the adapter on the main thread. A tap sets RESULT_OK with "bwsContactId" on the host activity
 * and finishes it.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.utils.SQLOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 快递助手从地址列表中选择地址的Fragment
 */
public class BwsAddressSelectFromListFragment extends Fragment implements AdapterView.OnItemClickListener, Handler.Callback, Runnable {
    private static final String TAG = "BwsAddressSelectFromListFragment";//输出LOG信息用的Tag
    private static final int WHAT_UPDATE_LIST = 7061009;//更新地址列表的消息what

    private ListView mListView;//显示地址列表
    private Handler mHandler;//多线程处理数据库的Handler;
    private SQLOpenHelper mSqlHelper;//数据操作类
    /**
     * Set in onAttach, which runs before onCreate, so getInstance and the adapter's inflater
     * receive a non-null context.
     */
    private Context mContext;
    private List<BwsContact> mContacts;//地址数据列表
    private BwsAddressAdapter mAdapter;//地址列表数据适配器

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mSqlHelper = SQLOpenHelper.getInstance(mContext);
        // Created in onCreate on the main thread, so messages posted from run() are handled there.
        mHandler = new Handler(this);

        mContacts = new ArrayList<>();
        // The adapter exists before onCreateView, so the list can attach it straight away. It
        // reads mContacts, which starts empty.
        mAdapter = new BwsAddressAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_bws_address_list, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_address);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // The data is reloaded each time the fragment is shown again, including after switching
        // back to this tab.
        new Thread(this).start();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The id comes from the contact at position in mContacts, the same list the adapter draws
        // from.
        intent.putExtra("bwsContactId", mContacts.get(position).getId());
        // The result is set on the host activity, so the id reaches whoever started
        // BwsAddressSelectActivity, not this fragment.
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_UPDATE_LIST:
                @SuppressWarnings("unchecked")
                List<BwsContact> loaded = (List<BwsContact>) msg.obj;
                mContacts = loaded;
                mAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public void run() {
        Log.i(TAG, "run");
        BwsContact[] contacts = mSqlHelper.getAllBwsContacts();
        // When the helper returns null, no message is sent and the current rows remain.
        if (contacts != null) {
            // Copying into an ArrayList gives the adapter a growable list rather than the
            // fixed-size view that Arrays.asList returns.
            List<BwsContact> loaded = new ArrayList<>(Arrays.asList(contacts));
            if (loaded == null) {
                loaded = new ArrayList<>();
            }
            mHandler.obtainMessage(WHAT_UPDATE_LIST, loaded).sendToTarget();
        }
    }

    private class BwsAddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so onItemClick looks the contact up in mContacts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is given. Its ViewHolder is kept in the
            // tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bws_item_address_list, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_item_phone);
                holder.address = (TextView) convertView.findViewById(R.id.tv_item_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BwsContact contact = mContacts.get(position);
            holder.name.setText(contact.getName());
            holder.phone.setText(contact.getPhone());
            holder.address.setText(contact.getAddress());

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
    }
}
