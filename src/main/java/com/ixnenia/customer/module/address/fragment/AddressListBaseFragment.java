/*
 * Shows the saved contacts of one contact type, chosen by the subclass through getContactType, in
 * a swipeable list backed by SQLOpenHelper. Each onResume starts a background thread running this
 * fragment's run method. That thread loads the contacts from the database and posts them to a
 * main-thread Handler, where handleMessage swaps in the new list and refreshes the adapter.
 * Tapping a row or swiping right opens AddressEditActivity for that contact. Swiping left deletes
 * the contact on a separate thread and removes it from the shown list at once. mContacts is shared
 * by the adapter, the click and swipe callbacks and handleMessage.
 */
package com.ixnenia.customer.module.address.fragment;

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
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.address.AddressEditActivity;
import com.ixnenia.customer.module.address.object.MyContact;
import com.ixnenia.customer.utils.CityUtil;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.widget.customView.SlideCutListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AddressListBaseFragment extends Fragment implements AdapterView.OnItemClickListener, Runnable, SlideCutListView.RemoveListener, Handler.Callback {
    final String TAG=getClass().getSimpleName();
    /**
     * Message code for a finished database load; handleMessage acts only on this value.
     */
    private static final int WHAT_UPDATE_LIST=7061009;
    public static final int REQUERY_TYPE_RECIPIENT=0;
    public static final int REQUERY_TYPE_SENDER=1;
    /**
     * When a result for this request code is not RESULT_OK, onActivityResult finishes the host
     * activity.
     */
    private static final int REQUEST_LOGIN=11011601;
    private Context mContext;
    private SQLOpenHelper mSqlHelper;
    private AddressAdapter mAdapter;
    private Handler mHandler;
    private List<MyContact> mContacts;
    private SlideCutListView mListView;

    /**
     * The value is used both to query the database and to tell AddressEditActivity which kind of
     * contact it edits.
     */
    abstract int getContactType();

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG,"onAttach");
        // Stored before onCreate, which needs it to get the SQLOpenHelper instance.
        mContext =activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        mSqlHelper = SQLOpenHelper.getInstance(mContext);
        mHandler = new Handler(this);
        // Starts empty so the adapter shows no rows until the first load arrives.
        mContacts = new ArrayList<>();
        mAdapter = new AddressAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_address_list, container, false);
        mListView =(SlideCutListView)view.findViewById(R.id.lv_address);
        mListView.setScrollItemViewId(R.id.layout_item_scroll);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setRemoveListener(this);
        return view;
    }

    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        // Reloads on every resume, so changes made in AddressEditActivity show when the user comes
        // back. The query runs off the main thread, and the result returns through mHandler.
        new Thread(this).start();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult");
        // Close the screen when login was not completed
        if(requestCode==REQUEST_LOGIN && resultCode!=Activity.RESULT_OK){
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, AddressEditActivity.class);
        // Passes the contact's database id, not its list position, with modifyContact true so the
        // edit screen opens the existing record.
        intent.putExtra("id", mContacts.get(position).getId()).putExtra("modifyContact", true).putExtra("contactType", getContactType());
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case WHAT_UPDATE_LIST:
                // Replaces the whole list with the one built on the background thread; this runs
                // on the main thread, where the adapter reads it.
                mContacts = (List<MyContact>) msg.obj;
                mAdapter.notifyDataSetChanged();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void run() {
        Log.i(TAG,"run");
        // Copies the array into a new ArrayList because Arrays.asList alone gives a fixed-size
        // list, and removeItem later calls remove on this list.
        List<MyContact> contacts = new ArrayList<>(Arrays.asList(mSqlHelper.getContacts(getContactType())));
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        // Sends the list to the main thread, where handleMessage installs it.
        mHandler.obtainMessage(WHAT_UPDATE_LIST, contacts).sendToTarget();
    }


    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        switch (direction) {
            case RIGHT:
                Intent intent = new Intent(mContext, AddressEditActivity.class);
                intent.putExtra("id", mContacts.get(position).getId()).putExtra("modifyContact", true).putExtra("contactType", getContactType());
                startActivity(intent);
                break;
            case LEFT:
                // The id is read before remove, because after removal that position holds another
                // contact or none. The database delete runs on its own thread while the row leaves
                // the screen right away.
                new DeleteAddrThread(mContacts.get(position).getId()).start();
                mContacts.remove(position);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Deletes one contact by id off the main thread; nothing reports back when it ends.
     */
    class DeleteAddrThread extends Thread {
        int addrId;

        DeleteAddrThread(int addrId) {
            this.addrId = addrId;
        }

        @Override
        public void run() {
            mSqlHelper.deleteContactById(addrId);
            super.run();
        }
    }

    private class AddressAdapter extends BaseAdapter{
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
            // Row ids are plain positions, so they shift when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row and looks up its three TextViews only for a new view; a recycled view
            // reuses the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_list, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_item_phone);
                holder.info = (TextView) convertView.findViewById(R.id.tv_item_address);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            MyContact contact = mContacts.get(position);
            holder.title.setText(contact.getName());
            holder.phone.setText(contact.getPhone());
            // getFullAddress caches its result in the contact, so the place-name lookup runs only
            // on the first bind of each MyContact object.
            holder.info.setText(contact.getFullAddress(CityUtil.getInstance()));
            return convertView;
        }
    }


    private static class ViewHolder {
        TextView title , phone , info;
    }

}
