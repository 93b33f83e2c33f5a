/*
 * Shows the saved delivery contacts from the local database in a list and reloads them each time
 * the screen resumes. onResume starts a background thread on this activity's run(), which reads
 * every contact and posts a new list to mHandler. handleMessage then swaps mContacts and refreshes
 * BwsAddressAdapter on the main thread. Tapping a row opens BwsAddressEditActivity with the
 * contact id plus the city and coordinates this screen received. A long press asks for
 * confirmation, then removes the row at once and deletes the contact on a DeleteAddressThread.
 */
package com.ixnenia.customer.module.address.bwsAddress;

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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BwsAddressListActivity extends TitleActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Handler.Callback, Runnable {
    private static final String TAG = "BwsAddressListActivity";//输出LOG信息用的Tag
    /**
     * This is only a message id shared by run() and handleMessage; any value works as long as both
     * sides use the same one.
     */
    private static final int WHAT_UPDATE_LIST = 7061009;//更新地址列表的消息what

    private ListView mListView;//显示地址列表
    private Handler mHandler;//多线程处理数据库的Handler;
    private SQLOpenHelper mSqlHelper;//数据操作类

    /**
     * handleMessage replaces this list as a whole, and only the delete dialog edits it in place.
     * The adapter always reads this field, so assigning it and calling notifyDataSetChanged is
     * enough to redraw.
     */
    private List<BwsContact> mContacts;//地址数据列表
    private BwsAddressAdapter mAdapter;//地址列表数据适配器
    private String mCurrentCity;//所在城市
    private double mLng; //经度信息
    private double mLat; // 纬度信息

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mSqlHelper = SQLOpenHelper.getInstance(this);
        // Handler(this) binds to the looper of the thread running onCreateInit and routes each
        // message to handleMessage.
        mHandler = new Handler(this);

        mContacts = new ArrayList<>();
        mAdapter = new BwsAddressAdapter();
        mListView = (ListView) findViewById(R.id.lv_address);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // If the extras are missing, the city stays null and both coordinates stay 0. They are
        // only passed on to the edit screen.
        mCurrentCity = getIntent().getStringExtra("currentCity");
        mLng = getIntent().getDoubleExtra("lng", 0);
        mLat = getIntent().getDoubleExtra("lat", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bws_address_list;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.address_manage);
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // A new thread starts on every resume, so changes made on the edit screen show up on
        // return. The old rows stay visible until the message arrives.
        new Thread(this).start();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BwsAddressEditActivity.class);
        // position indexes mContacts directly, because the adapter draws rows in list order and
        // getItemId returns the position.
        intent.putExtra("bwsContactId", mContacts.get(position).getId());
        intent.putExtra("currentCity", mCurrentCity);
        intent.putExtra("lng", mLng);
        intent.putExtra("lat", mLat);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        SweetAlertDialog deleteAddressDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.bws_delete_address_title))
                .setConfirmText(getString(R.string.confirm))
                .showCancelButton(true)
                .setCancelText(getString(R.string.cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The id is read before remove(position) because both use the same index.
                        // Reading it after the removal would pick up the id of the following
                        // contact.
                        new DeleteAddressThread(mContacts.get(position).getId()).start();
                        // Removing the entry locally makes the row vanish without waiting for the
                        // database thread or a reload.
                        mContacts.remove(position);
                        mAdapter.notifyDataSetChanged();
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                });
        deleteAddressDialog.show();
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_UPDATE_LIST:
                //noinspection unchecked
                mContacts = (List<BwsContact>) msg.obj;
                mAdapter.notifyDataSetChanged();
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void run() {
        Log.i(TAG, "run");
        BwsContact[] contacts = mSqlHelper.getAllBwsContacts();
        // When the helper returns null, no message is sent and the list on screen stays as it was.
        if (contacts != null) {
            // Copying into an ArrayList gives the screen a list that supports remove, which the
            // delete dialog needs. The list from Arrays.asList alone is fixed-size.
            List<BwsContact> list = new ArrayList<>(Arrays.asList(contacts));
            if (list == null) {
                list = new ArrayList<>();
            }
            // The new list is posted to mHandler, which was created on the main thread in
            // onCreateInit, so the list swap and notifyDataSetChanged run there.
            mHandler.obtainMessage(WHAT_UPDATE_LIST, list).sendToTarget();
        }
    }

    /**
     * Runs one database delete off the main thread. Nothing reports completion back, so the screen
     * relies on its own local removal.
     */
    class DeleteAddressThread extends Thread {
        int addressId;

        DeleteAddressThread(int addressId) {
            this.addressId = addressId;
        }

        @Override
        public void run() {
            mSqlHelper.deleteBwsContactById(addressId);
            super.run();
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
            // Row ids are positions, not contact ids, so callers look the contact up through
            // mContacts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when the list offers no recycled view. Recycled rows carry
            // their ViewHolder in the tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(BwsAddressListActivity.this).inflate(R.layout.bws_item_address_list, parent, false);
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
