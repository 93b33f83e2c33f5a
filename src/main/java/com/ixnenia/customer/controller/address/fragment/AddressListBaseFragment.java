/*
 * Lists saved contacts of one type in a swipeable list; the type is chosen by the subclass through
 * getContactType. Each onResume starts a background thread (run) that reads the contacts from
 * SQLOpenHelper and posts them to the main-thread handler. The handler swaps mContacts and
 * refreshes the adapter. Tapping a row or swiping it right opens AddressEditActivity for that
 * contact's id. Swiping left deletes the contact on another thread and drops the row at once.
 * mContacts is shared by the adapter and the click and swipe handlers, and is reassigned only on
 * the handler's thread.
 */
package com.ixnenia.customer.controller.address.fragment;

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

import com.android.tools.CityUtil;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.AddressEditActivity;
import com.ixnenia.customer.model.MyContact;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.customer.view.SlideCutListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 常用地址列表基类
 * 
 * 
 */
public abstract class AddressListBaseFragment extends Fragment implements
		AdapterView.OnItemClickListener, Runnable, SlideCutListView.RemoveListener, Handler.Callback {

	final String TAG = getClass().getSimpleName();

	/**
	 * When a result with this request code arrives with anything but RESULT_OK, onActivityResult
	 * finishes the host activity.
	 */
	private static final int REQUEST_LOGIN = 11011601;
	private static final int WHAT_UPDATE_LIST = 7061009;

	/**
	 * Type codes that getContactType returns; run passes them to SQLOpenHelper.getContacts to
	 * choose which contacts to load.
	 */
	public static final int REQUERY_TYPE_RECIPIENT = 0;
	public static final int REQUERY_TYPE_SENDER = 1;

	private SQLOpenHelper mSqlHelper;
	private SlideCutListView mListView;
	private AddressAdapter mAdapter;
	private List<MyContact> mContacts;
	private Context mContext;
	private Handler mHandler;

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
		// mContext was set in onAttach, which runs before onCreate, so the helper gets a non-null
		// context.
		mSqlHelper = SQLOpenHelper.getInstance(mContext);
		mHandler = new Handler(this);
		mContacts = new ArrayList<MyContact>();
		mAdapter = new AddressAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View contentView = inflater.inflate(
				R.layout.fragment_address_list, container, false);
		mListView = (SlideCutListView) contentView.findViewById(R.id.lv_address);
		mListView.setScrollItemViewId(R.id.layout_item_scroll);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setRemoveListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		// The list is reloaded on every resume, so changes made in AddressEditActivity show when
		// the user returns.
		new Thread(this).start();
		super.onResume();
	}

	abstract int getContactType();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		if (requestCode == REQUEST_LOGIN && resultCode != Activity.RESULT_OK) {
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, AddressEditActivity.class);
		intent.putExtra("id", mContacts.get(position).getId())
				.putExtra("modifyContact", true);
		startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_UPDATE_LIST:
			// The whole reference is replaced on the main thread, so the adapter never reads a
			// list that the loader thread is still filling.
			mContacts = (List<MyContact>) msg.obj;
			mAdapter.notifyDataSetChanged();
			break;
		}
		return false;
	}

	@Override
	public void run() {
		Log.i(TAG, "run");
		// Arrays.asList gives a fixed-size view of the array; copying it into an ArrayList lets
		// removeItem remove rows from it.
		List<MyContact> contacts = new ArrayList<MyContact>(Arrays.asList(mSqlHelper
				.getContacts(getContactType())));
		if (null == contacts)
			contacts = new ArrayList<MyContact>();
		// The message is delivered on the thread that created mHandler in onCreate, so the list
		// swap happens there and not on this worker thread.
		mHandler.obtainMessage(WHAT_UPDATE_LIST, contacts).sendToTarget();
	}

	private class AddressAdapter extends BaseAdapter {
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
			// The row position serves as the id; click handlers take the contact id from mContacts
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and cached in the tag; recycled rows
			// reuse the holder.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_address_list, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_item_title);
				holder.phone = (TextView) convertView
						.findViewById(R.id.tv_item_phone);
				holder.info = (TextView) convertView
						.findViewById(R.id.tv_item_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyContact myContact = mContacts.get(position);
			holder.title.setText(myContact.getName());
			holder.phone.setText(myContact.getPhone());
			holder.info.setText(myContact.getFullAddress(CityUtil
					.getInstance()));
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView title;
		TextView phone;
		TextView info;
	}

	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		// A right swipe behaves like a tap; a left swipe deletes.
		switch (direction) {
		case RIGHT:
			Intent intent = new Intent(mContext, AddressEditActivity.class);
			intent.putExtra("id", mContacts.get(position).getId())
					.putExtra("modifyContact", true);
			startActivity(intent);
			break;
		case LEFT:
			// The id is read before the row is removed. The database delete runs on its own
			// thread, while the row is dropped and the list redrawn right away without waiting for
			// it.
			new DeleteAddrThread(mContacts.get(position).getId()).start();
			mContacts.remove(position);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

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

}
