/*
 * Shows the user's notification list. On creation it binds an empty list to the ListView through
 * NotiAdapter, then posts the account's request parameters to the notification endpoint. A reply
 * whose errno is success is parsed item by item into MyNotification objects and appended to
 * mNotiList, which the adapter reads directly; the adapter is then told to redraw. An auth-failure
 * errno sends the user back to login, any other errno shows the server's message, and network
 * failures or non-object replies show a toast. Each row uses one of two layouts chosen by
 * notification type, and only the first layout has courier details.
 */
package com.ixnenia.customer.module.notification;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.home.object.Courier;
import com.ixnenia.customer.module.notification.object.MyNotification;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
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

public class NotiCenterActivity extends TitleActivity {

	public static final int TYPE_NO_UNREAD = 0;// 没有未读通知
	public static final int TYPE_HAS_UNREAD = 1;// 有

	private ListView mListView;
	private NotiAdapter mAdapter;

	private List<MyNotification> mNotiList;

	/**
	 * Caches a row's views so recycled rows skip findViewById. Name, company and mobile are filled
	 * only for the first layout and stay null for the second.
	 */
	private static class ViewHolder {
		TextView type;
		TextView time;
		TextView content;

		// Can be Null
		TextView name;
		TextView company;
		TextView mobile;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// The list must exist before the adapter is attached, because getCount reads its size on
		// the first layout pass.
		mNotiList = new ArrayList<MyNotification>();
		mListView = (ListView) findViewById(R.id.lv_noti_center);
		mAdapter = new NotiAdapter();
		mListView.setAdapter(mAdapter);

		// Called last so the adapter is already bound when results arrive.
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

	@Override
	public int getLayoutId() {
		return R.layout.activity_noti_center;
	}

	/**
	 * 请求通知列表
	 */
	private void getNotifications() {
		Account account = SQLOpenHelper.getInstance(this).getAccount();
		// Without a stored account no request parameters can be built, so global state is reset
		// and the login screen is opened instead.
		if (account == null) {
			KDLApplication.resetVariables();
			Util.startLoginActivity(this);
		} else {
			RequestParams params = Util.createReqParams(account);
			AsyncHttpClient client = new AsyncHttpClient();
			Log.i(TAG, "params:" + params.toString());
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			// The dialog shown here is dismissed in every callback below, on success or failure.
			showProgressDialog();
			client.post(AppConst.RequestNotification.ACTION_GET_LIST, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject resJson) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:" + resJson.toString());
						// Items are appended to whatever mNotiList already holds. If parsing fails
						// partway, the items added before the failure are kept.
						if (resJson.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
							JSONArray jsonArray = resJson.getJSONObject(
									"data").getJSONArray("list");
							MyNotification noti;
							for (int i = 0; i < jsonArray.length(); i++) {
								noti = new MyNotification(
										jsonArray.getJSONObject(i));
								mNotiList.add(noti);
							}
						} else if (resJson.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL) {
							Util.onAuthFailLogin(NotiCenterActivity.this);
						} else {
							Toast.makeText(NotiCenterActivity.this,
									resJson.getString("errmsg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(NotiCenterActivity.this,
								R.string.json_parse_exception,
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// Runs after the try block, so the list redraws even when errno was not
					// success or parsing threw.
					mAdapter.notifyDataSetChanged();
					super.onSuccess(statusCode, headers, resJson);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:" + errorResponse);
					Toast.makeText(NotiCenterActivity.this,
							R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				// Array-body and plain-string failures are passed on to the JSONObject overload
				// with a null body, so every failure shows the same network toast.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				// A top-level JSON array is not the expected shape, so it is reported as a parse
				// error and the list is left untouched.
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					dismissProgressDialog();
					Toast.makeText(NotiCenterActivity.this,
							R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	private class NotiAdapter extends BaseAdapter {

		private static final int TYPE_ONE = 0;
		private static final int TYPE_TWO = 1;
		private static final int TYPE_COUNT = 2;

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		/**
		 * Waiting-accepted (100) and popular-activity (999) notifications use the second, shorter
		 * layout. Every other code, including unknown ones, uses the first.
		 */
		@Override
		public int getItemViewType(int position) {
			MyNotification notification = mNotiList.get(position);
			int type;
			switch (notification.getType()) {
			case MyNotification.TYPE_WAITING_ACCEPTED:
			case MyNotification.TYPE_POPULAR_ACTIVITY:
				type = TYPE_TWO;
				break;
			default:
				type = TYPE_ONE;
				break;
			}
			return type;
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
			// A new view is inflated per view type. Because getViewTypeCount reports 2, the
			// ListView hands back only a convertView of the same type, so the tagged holder
			// matches the layout.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (getItemViewType(position)) {
				case TYPE_ONE:
					convertView = LayoutInflater.from(NotiCenterActivity.this)
							.inflate(R.layout.item_noti_list, null);
					holder.type = (TextView) convertView
							.findViewById(R.id.tv_type);
					holder.time = (TextView) convertView
							.findViewById(R.id.tv_noti_time);
					holder.content = (TextView) convertView
							.findViewById(R.id.tv_noti_content);
					holder.name = (TextView) convertView
							.findViewById(R.id.tv_noti_name);
					holder.company = (TextView) convertView
							.findViewById(R.id.tv_noti_company);
					holder.mobile = (TextView) convertView
							.findViewById(R.id.tv_noti_mobile);
					break;
				case TYPE_TWO:
					convertView = LayoutInflater.from(NotiCenterActivity.this)
							.inflate(R.layout.item_noti_list_2, null);
					holder.type = (TextView) convertView
							.findViewById(R.id.tv_type);
					holder.time = (TextView) convertView
							.findViewById(R.id.tv_noti_time);
					holder.content = (TextView) convertView
							.findViewById(R.id.tv_noti_content);
					break;
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyNotification noti = mNotiList.get(position);

			// Type codes not listed below fall through and are shown as "--".
			String type = "--";
			switch (noti.getType()) {
			case MyNotification.TYPE_WAITING_ACCEPTED:
				type = getString(R.string.noti_waiting_accepted);
				break;
			case MyNotification.TYPE_WAITING_GRABED:
				type = getString(R.string.noti_waiting_grabed);
				break;
			case MyNotification.TYPE_WAITING_PAY:
				type = getString(R.string.noti_waiting_pay);
				break;
			case MyNotification.TYPE_FINISHED:
				type = getString(R.string.noti_finished);
				break;
			case MyNotification.TYPE_CANCELED:
				type = getString(R.string.noti_canceled);
				break;
			case MyNotification.TYPE_POPULAR_ACTIVITY:
				type = getString(R.string.noti_popular_activity);
				break;
			}
			holder.type.setText(type);
			holder.time.setText(noti.getTime());
			holder.content.setText(noti.getContent());

			Courier courier = noti.getCourier();
			// Each courier field is checked separately because the second layout has none of these
			// views.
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
				holder.name.setText("");
				holder.company.setText("");
				holder.mobile.setText("");
			}

			return convertView;
		}

	}
}
