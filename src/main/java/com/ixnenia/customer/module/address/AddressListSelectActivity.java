/*
 * Lets the user pick a saved sender or receiver contact from a collapsible list, or fill one in by
 * hand, then returns its stored id with RESULT_OK. On each resume a worker thread reads contacts
 * of the current type from SQLite and posts WHAT_UPDATE_LIST. handleMessage then keeps only those
 * in the destination province when one was given and refreshes the list. Tapping a row copies it
 * into the form after province checks that depend on the inherited fromType. Confirm validates
 * every field; for bwsSend it first geocodes the address with the Baidu GeoCoder to attach
 * longitude and latitude, for normalSend it saves directly, and for any other fromType nothing is
 * saved.
 */
package com.ixnenia.customer.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.address.object.District;
import com.ixnenia.customer.module.address.object.MyContact;
import com.ixnenia.customer.module.order.MostEffSubmittingActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.KDLUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressListSelectActivity extends AddressBaseActivity implements
		AdapterView.OnItemClickListener, Handler.Callback, Runnable {

	/**
	 * Tags the one message handleMessage acts on; any other what is left unhandled and returns
	 * false.
	 */
	private final static int WHAT_UPDATE_LIST = 7061009;

	private AddressAdapter mAdapter;
	private List<MyContact> mContacts;
	private ListView mListView;
	private TextView mAddressTv;
	private CheckBox mSaveCb;

	private SQLOpenHelper mSqlHelper;
	/**
	 * Written by run() on the worker thread and read in handleMessage after the message is posted,
	 * so the read follows the write.
	 */
	private MyContact[] mDbContacts;

	private boolean mShowAddress;
	/**
	 * Index into mContacts of the tapped row, -1 while none is picked; it decides which row shows
	 * the check mark and whether saveContact updates or inserts.
	 */
	private int mSelectPosition = -1;
	private Handler mHandler;
	
	private String mCurrentProvince;
	private String mCurrentCity;

	private int mSelectContactId = -1;
	private int mDestAreaId;

	@Override
	public void onCreated(Bundle savedInstanceState) {
		super.onCreated(savedInstanceState);
		Intent intent = getIntent();
		// -1 when the caller passed no contact to preselect; onCityLoaded only looks it up when it
		// is 0 or more.
		mSelectContactId = intent.getIntExtra("id", -1);
		
		// -1 when absent. handleMessage filters the list when this is 0 or more, while onItemClick
		// and onCityLoaded only enforce it when it is above 0.
		mDestAreaId=intent.getIntExtra("destAreaId", -1);
		Log.i(TAG, "mDestAreaId:"+mDestAreaId);

		if (getContactType() == MyContact.TYPE_SENDER) {
			setMyTitleText(getString(R.string.sender_addr));
		} else {
			setMyTitleText(getString(R.string.receiver_addr));
		}
		mSqlHelper = SQLOpenHelper.getInstance(this);
		// Built on the thread running onCreated, so handleMessage runs there and may touch views.
		mHandler = new Handler(this);
		
		mContacts = new ArrayList<MyContact>();
		mAdapter = new AddressAdapter();
		mListView = (ListView) findViewById(R.id.lv_address);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mSaveCb = (CheckBox) findViewById(R.id.cb_save_common_used);
	}

	@Override
	public void onCityLoaded() {
		super.onCityLoaded();
		// Redraws rows, whose detail text is built with cityUtil.
		mAdapter.notifyDataSetChanged();
		if (KDLApplication.isUserLogin()) {
			findViewById(R.id.layout_after_address)
					.setVisibility(View.VISIBLE);
		}
		if (mSelectContactId >= 0) {
			// 设置选中地址
			MyContact contact = mSqlHelper.getContactById(mSelectContactId);
			setContact(contact);
		}
		
		// For normalSend, a recipient's province is fixed to the destination area when there is
		// one (> 0, as onItemClick checks). Otherwise the province stays editable.
		if (fromType.equals(MostEffSubmittingActivity.FromType.normalSend)) {
			if(getContactType()==MyContact.TYPE_RECEIVER&&mDestAreaId>0){
				setProvince(mDestAreaId);
			}else{
				setProvinceEnabled(true);
			}
		}else if(fromType.equals(MostEffSubmittingActivity.FromType.bwsSend)){
			
			// Expects "province&city"; it is applied only when the split gives exactly two
			// non-empty parts, e.g. "P&C" sets province "P" and city "C", while "P" alone or
			// "P&C&D" is ignored.
			if(!TextUtils.isEmpty(mCurrentProvinceAndCity)){
				String[] address=mCurrentProvinceAndCity.split("&");
				if(address!=null&&address.length==2){
					if(address[0].length()>0&&address[1].length()>0){
						mCurrentProvince=address[0].trim();
						mCurrentCity=address[1].trim();
						setProvince(mCurrentProvince);
						setCity(mCurrentCity);
					}
				}
			}
			// Whether or not a preset was applied, all three pickers stay editable for bwsSend.
			setProvinceEnabled(true);
			setCityEnabled(true);
			setCountyEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		// The dialog stays up until handleMessage dismisses it, and every resume starts a fresh
		// load thread.
		showProgressDialog();
		new Thread(this).start();
		super.onResume();
	}

	private void onConfirm() {
		// Checks run in form order and stop at the first empty field, so only one toast shows per
		// tap.
		if (getName().length() <= 0) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (getMobile().length() <= 0) {
			Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
		} else if (getAddress().length() <= 0) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
		} else if (getProvince().length() <= 0) {
			Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
		} else if (getCity().length() <= 0) {
			Toast.makeText(this, "请选择市", Toast.LENGTH_SHORT).show();
		} else if (getCounty().length() <= 0) {
			Toast.makeText(this, "请选择区/县", Toast.LENGTH_SHORT).show();
		} else {
			MyContact myContact = getContact();
			if (fromType.equals(MostEffSubmittingActivity.FromType.bwsSend)) {
				getLngAndLat(myContact);
			} else if (fromType.equals(MostEffSubmittingActivity.FromType.normalSend)) {
				saveContact(myContact);
			}
		}
	}

	/**
	 * With the save box checked, a picked row keeps its stored id and is updated, otherwise a new
	 * entry is written via insertUpdateContact; with it unchecked the contact is stored as
	 * TYPE_UNDEFINE. Either way the long row id is cast to int and returned under "id".
	 */
	private void saveContact(MyContact myContact) {
		int id = -1;
		if (mSaveCb.isChecked()) {
			if (mSelectPosition >= 0) {
				// 更新
				MyContact contact = mContacts.get(mSelectPosition);
				id = contact.getId();
				SQLOpenHelper.getInstance(this).updateContactById(myContact, id);
			} else {
				// 添加
				id = (int) SQLOpenHelper.getInstance(this).insertUpdateContact(
						myContact);
			}

		} else {
			myContact.setType(MyContact.TYPE_UNDEFINE);
			id = (int) SQLOpenHelper.getInstance(this).insertContact(myContact);
		}
		setResult(RESULT_OK, new Intent().putExtra("id", id));
		finish();
	}

	private void getLngAndLat(final MyContact myContact) {
		// A new GeoCoder per confirm; the callback destroys it before reading the result.
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				geoCoder.destroy();
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast toast = Toast.makeText(
							AddressListSelectActivity.this,
							"抱歉，请核对您的地址", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Coordinates are set only on success; on failure the toast shows and the
					// screen stays open for the user to correct the address.
					myContact.setLng(result.getLocation().longitude);
					myContact.setLat(result.getLocation().latitude);
					saveContact(myContact);
				}
			}
		});

		// Queries with the city name as the city and the county name prefixed to the street
		// address, e.g. county "X" and address "Y" give "XY".
		String city = cityUtil.getPlaceName(myContact.getDistrict().getCityId());
		String county = cityUtil.getPlaceName(myContact.getDistrict()
				.getCountyId());
		String address = myContact.getAddress();
		geoCoder.geocode(new GeoCodeOption().city(city).address(
				county + address));
	}

	@Override
	public String getRightBtnStr() {
		return getString(R.string.confirm);
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.address_manage);
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			toggleAddress();
			break;

		case R.id.btn_confirm_addr_list:
			onConfirm();
			break;

		default:
			super.onBtnClick(v);
			break;
		}
	}

	@Override
	public void onRightBtnClick() {
		// The title button and btn_confirm_addr_list share the same validation path.
		onConfirm();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 当选择列表时
		MyContact myContact = mContacts.get(position);
		
		if(fromType.equals(MostEffSubmittingActivity.FromType.normalSend)){
			//如果为收件人，则检查省份相不相符合，不符合则不能选
			if(getContactType()==MyContact.TYPE_RECEIVER&&mDestAreaId>0){
				int selectProvinceId=myContact.getDistrict().getProvinceId();
				
				if(selectProvinceId!=mDestAreaId){
					Toast.makeText(this, "请选择省份为："+cityUtil.getPlaceName(mDestAreaId)+" 的联系人", Toast.LENGTH_SHORT).show();
					return;
				}

			}
		}else if(fromType.equals(MostEffSubmittingActivity.FromType.bwsSend)){
			//检查省份与城市是否相符合，不符合则不能选
			
			int provinceId = myContact.getDistrict().getProvinceId();
			String provinceName = cityUtil.getPlaceName(provinceId);

			int cityId = myContact.getDistrict().getCityId();
			String cityName = cityUtil.getPlaceName(cityId);

			// Matching uses only the first two characters of the current province and city, tested
			// with contains against the contact's place names, and is skipped when either current
			// value is empty.
			if(!TextUtils.isEmpty(mCurrentProvince)&&!TextUtils.isEmpty(mCurrentCity)){
				String shortProvinceName = mCurrentProvince.substring(0, 2);
				String shortCityName = mCurrentCity.substring(0, 2);
				if (!provinceName.contains(shortProvinceName) || 
						!cityName.contains(shortCityName)) {
					Toast.makeText(
							this,
							"请选择省份为：" +
									mCurrentProvince +
									"， 城市为："
									+ mCurrentCity + " 的联系人",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		// The selection is recorded only after the checks pass, so a rejected tap leaves the
		// previous pick and form unchanged.
		mSelectPosition = position;
		mAdapter.notifyDataSetChanged();
		
		setName(myContact.getName());
		setMobile(myContact.getPhone());
		setAddress(myContact.getAddress());
		clearFocus();
		District district = myContact.getDistrict();
		setDistrict(district);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case WHAT_UPDATE_LIST:
			// A new list is built on each refresh instead of clearing the old one.
			mContacts = new ArrayList<MyContact>();
			if (mDbContacts != null && mDbContacts.length > 0) {
				for (MyContact eachContact : mDbContacts) {
					District district = eachContact.getDistrict();
					// With a destination area of 0 or more, only contacts whose district province
					// equals it are kept, and contacts without a district are dropped; with -1 all
					// are kept.
					if(mDestAreaId>=0){
						if (district != null && mDestAreaId==district.getProvinceId()) {
							mContacts.add(eachContact);
						}
					}else{
						mContacts.add(eachContact);
					}
				}
			}
			dismissProgressDialog();
			// The header that toggles the list is hidden when nothing remains after filtering.
			mAddressTv.setVisibility(mContacts.size() > 0 ? View.VISIBLE
					: View.GONE);
			KDLUtil.setListViewHeightBasedOnChildren(mListView);
			mAdapter.notifyDataSetChanged();
			result = true;
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public void run() {
		// Runs on the worker thread started in onResume and hands the result back through
		// mHandler.
		mDbContacts = mSqlHelper.getContacts(getContactType());
		mHandler.sendEmptyMessage(WHAT_UPDATE_LIST);
	}

	/**
	 * The flag starts false, so the first tap shows the list and sets the up arrow; each tap then
	 * flips both.
	 */
	private void toggleAddress() {
		if (mShowAddress) {
			mShowAddress = false;
			mListView.setVisibility(View.GONE);
			mAddressTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_down, 0);
		} else {
			mShowAddress = true;
			mListView.setVisibility(View.VISIBLE);
			mAddressTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_up, 0);
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public View checkView;
		public TextView title;
		public TextView info;
		public TextView detail;
	}

	/**
	 * Reads mContacts directly, so the list that handleMessage assigns is what the next redraw
	 * shows.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when no recycled row is offered; otherwise the holder comes from the
			// row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						AddressListSelectActivity.this).inflate(
						R.layout.item_address_list_select, parent, false);
				holder = new ViewHolder();
				holder.checkView = convertView.findViewById(R.id.iv_item_checked);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				holder.info = (TextView) convertView
						.findViewById(R.id.tv_item_address);
				holder.detail = (TextView) convertView
						.findViewById(R.id.tv_item_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyContact contact = (MyContact) getItem(position);
			holder.title.setText(contact.getName());
			holder.info.setText(contact.getPhone());
			holder.detail.setText(contact.getFullAddress(cityUtil));
			// Both branches set visibility because a recycled row may still show the check mark
			// from its previous position.
			if (position != mSelectPosition) {
				holder.checkView.setVisibility(View.INVISIBLE);
			} else {
				holder.checkView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Deletes the contact with the given id from the database off the main thread.
	 */
	class DeleteAddrThread extends Thread {
		int contactId;

		DeleteAddrThread(int id) {
			this.contactId = id;
		}

		@Override
		public void run() {
			mSqlHelper.deleteContactById(contactId);
			super.run();
		}
	}
}
