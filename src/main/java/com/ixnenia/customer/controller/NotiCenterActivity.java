/*
 * Shows the signed-in user's notifications in a list. onCreateInit builds an empty list and
 * adapter, then getNotifications posts the stored account's request parameters, appends each
 * returned item to the shared mNotiList and refreshes the adapter. Without a stored account it
 * opens the login screen instead. The adapter chooses one of two row layouts by notification type
 * and maps type codes to status labels, filling courier details only in the layout that has those
 * fields.
 */
package com.ixnenia.customer.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.model.Courier;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.MyNotification;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for manage for notifications.
 */
public class NotiCenterActivity extends TitleActivity {

	public static final int TYPE_HAS_UNREAD = 1;
	public static final int TYPE_NO_UNREAD = 0;
	
	private ListView mListView;
	private List<MyNotification> mNotiList;
	private NotiAdapter mAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_noti_center;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// The list and adapter exist before the request starts, so the callback can append to
		// mNotiList and notify the adapter.
		mNotiList = new ArrayList<MyNotification>();
		mListView = (ListView) findViewById(R.id.lv_noti_center);
		mAdapter = new NotiAdapter();
		mListView.setAdapter(mAdapter);
		
		// Get notification list
		getNotifications();

	}

	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.notification_center);
	}

	@Override
	public void onRightBtnClick() {

	}

	private void getNotifications() {
		final Account acount = SQLOpenHelper.getInstance(this).getAccount();
		if (acount != null) {
			// The account is passed in here, unlike login, so the request carries the user's
			// credentials.
			RequestParams params = Util.createReqParams(acount);
			AsyncHttpClient client = new AsyncHttpClient();
			Log.i(TAG, "params:" + params.toString());
			client.setTimeout(10000);
			showProgressDialog();
			client.post(HttpConst.RequestNotification.ACTION_GET_LIST, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dismissProgressDialog();
							try {
								Log.i(TAG, "onSuccess:" + response.toString());
								// errno 1 appends every item of data.list; errno 103101001 hands
								// off to Util.onAuthFailLogin; any other value shows the server's
								// errmsg.
								if (response.getInt("errno") == 1) {
									JSONArray jsonArray = response
											.getJSONObject("data")
											.getJSONArray("list");
									// Items are appended to whatever the list already holds; an
									// empty array leaves it unchanged.
									for (int i = 0; i < jsonArray.length(); i++) {
										MyNotification noti = new MyNotification(
												jsonArray.getJSONObject(i)); 
										mNotiList.add(noti);
									}
								} else if (response.getInt("errno") == 103101001) {
								    Util.onAuthFailLogin(NotiCenterActivity.this);
								}else {
										Toast.makeText(NotiCenterActivity.this, response
												.getString("errmsg"),
												Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(NotiCenterActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							// Runs after every branch, including errors and parse failures, so the
							// list redraws whatever it holds.
							mAdapter.notifyDataSetChanged();
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							dismissProgressDialog();
							Log.i(TAG, "onFailure:" + errorResponse);
							Toast.makeText(NotiCenterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							// A non-JSON response goes to the JSON overload with a null body, so
							// the dialog is dismissed and the network toast shown either way.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}
					});
		} else {
			// With no stored account no request is sent; the user is sent to log in.
			Util.startLoginActivity(this);
		}
	}
	
	/**
	 * Caches row views; name, company and mobile stay null for the second layout because it does
	 * not look them up.
	 */
	private static class ViewHolder {
		TextView type;
		TextView time;
		TextView content;
		TextView name;
		TextView company;
		TextView mobile;
	}
	
	private class NotiAdapter extends BaseAdapter {

	    /**
	     * The count must equal the number of distinct values getItemViewType returns, here 0 and
	     * 1, or ListView recycling breaks.
	     */
	    private static final int TYPE_COUNT = 2;
	    private static final int TYPE_ONE = 0;
	    private static final int TYPE_TWO = 1;
	    
       @Override
	    public int getViewTypeCount() {
            return TYPE_COUNT;
	    }
	    
	    @Override
	    public int getItemViewType(int position) {
	        int itemViewType = TYPE_ONE;
            // Types 999 and 100 use the shorter second layout; every other type, such as 450, uses
            // the first layout with courier fields.
            switch (mNotiList.get(position).getType()) {
                case 999:
                case 100:
                    itemViewType = TYPE_TWO;
                    break;
                default:
                    break;
            }
	        return itemViewType;
	    }
	     
		@Override
		public int getCount() {
			return mNotiList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNotiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        if (convertView == null) {
                holder = new ViewHolder();
	    	    // Because ListView recycles rows only within one view type, a reused convertView
	    	    // always carries the holder built for that same layout.
	    	    switch (getItemViewType(position)) {
                    case TYPE_ONE:
                        convertView = LayoutInflater.from(NotiCenterActivity.this).inflate(R.layout.item_noti_list, null);
                        holder.type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder.time = (TextView) convertView.findViewById(R.id.tv_noti_time);
                        holder.content = (TextView) convertView.findViewById(R.id.tv_noti_content);
                        holder.name = (TextView) convertView.findViewById(R.id.tv_noti_name);
                        holder.company = (TextView) convertView.findViewById(R.id.tv_noti_company);
                        holder.mobile = (TextView) convertView.findViewById(R.id.tv_noti_mobile);
                        break;
                    case TYPE_TWO:
                        convertView = LayoutInflater.from(NotiCenterActivity.this).inflate(R.layout.item_noti_list_2, null);
                        holder.type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder.time = (TextView) convertView.findViewById(R.id.tv_noti_time);
                        holder.content = (TextView) convertView.findViewById(R.id.tv_noti_content);
                        break;
                    default:
                        break;
                }
                // The holder is stored on the row so the else branch can reuse it without
                // repeating the findViewById calls.
                convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

			MyNotification noti = mNotiList.get(position);

			// Order status display
			String type = "--";
			// Unlisted type codes keep the "--" label; for example type 450 shows
			// noti_waiting_pay, and type 100 shows noti_waiting_accepted in the second layout.
			switch (noti.getType()) {
				case 600:
					type = getString(R.string.noti_finished);
					break;
				case 700:
					type = getString(R.string.noti_canceled);
					break;
				case 100:
					type = getString(R.string.noti_waiting_accepted);
					break;
				case 300:
					type = getString(R.string.noti_waiting_grabed);
					break;
				case 450:
					type = getString(R.string.noti_waiting_pay);
					break;
				case 999:
					type = getString(R.string.noti_popular_activity);
					break;
			}
			holder.type.setText(type);
			holder.time.setText(noti.getTime());
			holder.content.setText(noti.getContent());
			
			Courier courier = noti.getCourier();
			// The null checks skip courier fields that are absent in the second layout.
			if (courier != null) {
				if (holder.name != null) {
					holder.name.setText(courier.getName());
				}
				if (holder.company != null) {
					holder.company.setText(courier.getCompanyName());
				}
				if (holder.mobile != null) {
					holder.mobile.setText(courier.getPhone());
				}
			} else if (holder.name != null) {
				// holder.name being set means the first layout, where company and mobile were also
				// looked up, so clearing all three stops a recycled row from showing an earlier
				// courier.
				holder.name.setText("");
				holder.company.setText("");
				holder.mobile.setText("");
			}

			return convertView;
		}
	}
}
