/*
 * Shows delivery companies with their prices for a destination area and hands the chosen company
 * on to an order screen. onCreated reads the order id, destination area, coordinates, receiver and
 * submission type from the intent. Once onCityLoaded has the province list, it calls onGetPrices,
 * which posts the account's request and refills mCompanyList for CompanyListAdapter. A tap on a
 * company either resubmits an existing order through onResubOrder or opens
 * MostEffSubmittingActivity for a result, depending on mOrderSubType. Both network paths open the
 * login screen instead when no account is stored, and an OK REQUEST_LOGIN result reruns the price
 * query.
 */
package com.ixnenia.customer.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.CityUtil;
import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.order.MostEffSubmittingActivity;
import com.ixnenia.customer.controller.order.OrderDetailNew;
import com.ixnenia.customer.model.Company;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.ImageViewLoader;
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

public class CompanyListActivity extends CityInitActivity implements
		PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes checked in onActivityResult: REQUEST_LOGIN reloads prices and
	 * REQUEST_SUBMIT_ORDER closes this screen.
	 */
	private static final int REQUEST_LOGIN = 1082150;
	/**
	 * Destination area id. It is -1 when the intent lacks it and is replaced when a province is
	 * picked; only values above 0 trigger a price query in onCityLoaded.
	 */
	private int mDestAreaId;
	private double mLng, mLat;
	private String mReceiverStr;
	private ListView mCompanyListView;
	private CompanyListAdapter mAdapter;
	/**
	 * Backing list for CompanyListAdapter; ListView positions index straight into it.
	 */
	private List<Company> mCompanyList;

	/**
	 * Order being resubmitted, read from the "orderid" extra and used only by onResubOrder.
	 */
	private int mOrderId;
	private static final int REQUEST_SUBMIT_ORDER = 12062208;
	private ProgressDialog progressDialog;

	private TextView mNoCompanyTv;

	/**
	 * Filled in the same order as mProvinceNames, so a position in the province ListView maps to
	 * the same index here.
	 */
	private List<CityUtil.Place> mProvinceList;

	private List<String> mProvinceNames;

	/**
	 * Values for the ORDER_SUB_TYPE extra. TYPE_RESUB_ORDER sends the chosen company to the server
	 * for an existing order; any other value opens the submit screen.
	 */
	public static final int TYPE_RESUB_ORDER = 12082117;
	public static final int TYPE_SUB_ORDER = 12082118;

	public static final String ORDER_SUB_TYPE = "orderSubType";
	private int mOrderSubType;

	@Override
	public int getLayoutId() {
		return R.layout.activity_company_list;
	}

	@Override
	public void onCreated(Bundle savedInstanceState) {
	
		Intent intent = getIntent();
		mOrderId = intent.getIntExtra("orderid", -1);
		mDestAreaId = intent.getIntExtra("destAreaId", -1);
		Log.i(TAG, "mDestAreaId:" + mDestAreaId);
		// A missing extra falls back to TYPE_SUB_ORDER, the new-order path.
		mOrderSubType = intent.getIntExtra(ORDER_SUB_TYPE, TYPE_SUB_ORDER);
		// Coordinates default to -1 when absent and are passed unchanged to the price query and
		// the submit screen.
		mLng = intent.getDoubleExtra("lng", -1);
		mLat = intent.getDoubleExtra("lat", -1);
		mReceiverStr = intent.getStringExtra("receiver");
		mProvinceNames = new ArrayList<String>();

		mCompanyList = new ArrayList<Company>();
		mAdapter = new CompanyListAdapter();
		mNoCompanyTv = (TextView) findViewById(R.id.tv_no_company);
		mCompanyListView = (ListView) findViewById(R.id.lv_company_list);
		mCompanyListView.setAdapter(mAdapter);
		mCompanyListView.setOnItemClickListener(this);
		// Shared by both requests; shown before each post and dismissed in every callback of the
		// price request.
		progressDialog = Util.CreateUncancelableProgressDialog(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK) {
				onGetPrices(mLng, mLat, mDestAreaId);
			}
			break;
		// RESULT_OK from the submit screen is passed back to this screen's caller, and this screen
		// closes.
		case REQUEST_SUBMIT_ORDER:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取价格
	 * 
	 * @param lng
	 * @param lat
	 * @param destAreaId
	 */
	private void onGetPrices(double lng, double lat, int destAreaId) {
		SQLOpenHelper sqlHelper = SQLOpenHelper.getInstance(this);
		Account acount = sqlHelper.getAccount();
		// With no stored account the login screen opens and nothing is fetched on this call.
		if (acount == null) {
			Util.startLoginActivity(this);
		} else {
			RequestParams params = Util.createReqParams(acount);
			params.put("lng", lng);
			params.put("lat", lat);
			params.put("destAreaId", destAreaId);
			Log.i(TAG, "getPrice params:" + params);
			AsyncHttpClient client = new AsyncHttpClient();
			progressDialog.show();
			client.post(HttpConst.RequestOrder.ACTION_GET_PRICES, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					progressDialog.dismiss();
					Log.i(TAG, "getPrice succ:" + response);
					try {
						// 若回应不是为0，则显示错误提示
						boolean isError = Util.handleRspError(
								CompanyListActivity.this, response);
						// On a server-reported error the previous list is kept, because clear()
						// only runs when handleRspError returns false.
						if (!isError) {
							mCompanyList.clear();
							// 解析data
							JSONArray sarray = response.getJSONArray("data");
							int count = sarray.length();
							// Each element of the data array becomes one Company. A JSONException
							// partway through leaves the companies parsed so far in the list.
							for (int i = 0; i < count; i++) {
								mCompanyList.add(new Company(sarray
										.getJSONObject(i)));
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even after an error or a parse failure, so the label reflects whatever
					// the list holds. For example, a data array of 3 entries shows 3 rows and
					// hides tv_no_company, while an empty array shows it.
					mAdapter.notifyDataSetChanged();
					if (mCompanyList.size() <= 0) {
						mNoCompanyTv.setVisibility(View.VISIBLE);
					} else {
						mNoCompanyTv.setVisibility(View.GONE);
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Both failure overloads only dismiss the dialog and show network_error;
					// mCompanyList and the empty label stay as they were.
					progressDialog.dismiss();
					Log.i(TAG, "getPrice fail:" + statusCode + errorResponse);
					Toast.makeText(CompanyListActivity.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					progressDialog.dismiss();
					Log.i(TAG, "getPrice fail:" + statusCode + responseString);
					Toast.makeText(CompanyListActivity.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}
			});
		}
	}

	/**
	 * Builds the province ListView from mProvinceNames with this activity as its click listener,
	 * so a tap reaches the lv_province_list branch of onItemClick.
	 */
	void initPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		ListView provinceListView = (ListView) inflater.inflate(
				R.layout.province_list, null).findViewById(
				R.id.lv_province_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mProvinceNames);
		provinceListView.setAdapter(adapter);
		provinceListView.setOnItemClickListener(this);
	}

	@Override
	public String getRightBtnStr() {
		return getString(R.string.idle_tag);
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.select_company);
	}

	@Override
	public void onRightBtnClick() {

	}

	@Override
	public void onCityLoaded() {

		mProvinceList = cityUtil.getProvinceList();
		for (CityUtil.Place p : mProvinceList) {
			mProvinceNames.add(p.name);
		}
		// Area ids of 0 or below, including the -1 default, skip the query and ask the user to
		// pick a province first.
		if (mDestAreaId > 0) {
			setRightBtnText(cityUtil.getPlaceName(mDestAreaId));
			onGetPrices(mLng, mLat, mDestAreaId);
		} else {
			Toast.makeText(this, R.string.select_province_first, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onDismiss() {
		// Resets the right button to the current destination area's name when the popup closes.
		setRightBtnText(cityUtil.getPlaceName(mDestAreaId));
	}

	/**
	 * 重新预约
	 * 
	 * @param position
	 */
	private void onResubOrder(final int position) {

		SQLOpenHelper sqlHelper = SQLOpenHelper.getInstance(this);
		Account acount = sqlHelper.getAccount();
		if (acount == null) {
			Util.startLoginActivity(this);
		} else {

			RequestParams params = Util.createReqParams(acount);

			params.put("orderid", mOrderId);// 订单ID
			// The tapped position is read again from mCompanyList in onSuccess to fill the
			// OrderDetailNew extras.
			params.put("companyId", mCompanyList.get(position).getCompanyId());// 商家ID
			params.put("destAreaId", mDestAreaId);// 目的地区域ID
			Log.i(TAG, "onResubOrder params:" + params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			// 10 second timeout for this request only; the price request keeps the client default.
			client.setTimeout(10 * 1000);
			progressDialog.show();
			client.post(HttpConst.RequestOrder.ACTION_SUBMIT_OFFER2, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "onSuccess:" + response.toString());
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							try {
								// 若回应不是为0，则显示错误提示
								boolean isError = Util.handleRspError(
										CompanyListActivity.this, response);
								// On success the order detail screen opens with the chosen company
								// and this screen finishes, so back does not return to the list.
								if (!isError) {
									Company company = mCompanyList
											.get(position);
									Intent intent = new Intent(
											CompanyListActivity.this,
											OrderDetailNew.class);
									intent.putExtra("orderid", mOrderId);
									intent.putExtra("destAreaId", mDestAreaId);

									intent.putExtra(
											"companyId",
											company.getCompanyId());
									intent.putExtra(
											"companyName",
											company.getCompanyName());
									intent.putExtra("phone",
											company.getPhone());
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
								Toast.makeText(CompanyListActivity.this,
										R.string.json_parse_exception, Toast.LENGTH_SHORT)
										.show();
								e.printStackTrace();
							}

							super.onSuccess(statusCode, headers, response);
						}

						// Only this failure overload shows check_network; the string and JSONArray
						// overloads just dismiss the dialog.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Log.i(TAG, "onFailure:" + statusCode);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							Toast.makeText(CompanyListActivity.this, R.string.check_network,
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.i(TAG, "onFailure 1:" + statusCode
									+ responseString);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Log.i(TAG, "onFailure 2:" + statusCode);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatches on the clicked ListView's id, because this listener serves both the company
		// list and the province list.
		switch (parent.getId()) {
		// 单击快递公司列表项
		case R.id.lv_company_list:
			if (mOrderSubType == TYPE_RESUB_ORDER) {
				onResubOrder(position);
			} else {
				// New-order path: the company, receiver, coordinates and area go to
				// MostEffSubmittingActivity, whose RESULT_OK closes this screen through
				// onActivityResult.
				Intent intent = new Intent(this, MostEffSubmittingActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("receiver", mReceiverStr);
				intent.putExtra("lng", mLng);
				intent.putExtra("lat", mLat);
				Company company = mCompanyList.get(position);
				intent.putExtra("companyId", company.getCompanyId());
				intent.putExtra("companyName", company.getCompanyName());
				intent.putExtra("phone", company.getPhone());
				intent.putExtra("destAreaId", mDestAreaId);
				startActivityForResult(intent, REQUEST_SUBMIT_ORDER);
			}
			break;
		// 单击省份选择列表项
		case R.id.lv_province_list:
			// The picked province becomes the destination, is stored under the "province"
			// preference, and prices are fetched again for it.
			mDestAreaId = mProvinceList.get(position).id;
			getSharedPreferences().edit().putInt("province", mDestAreaId)
					.commit();
			onGetPrices(mLng, mLat, mDestAreaId);
			break;
		}
	}

	/**
	 * Renders each Company as a logo, a name and two prices; row views are recycled through a
	 * CostListViewHolder kept in the view's tag.
	 */
	private class CompanyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCompanyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCompanyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CostListViewHolder viewHolder;
			// Only newly inflated rows look up their child views; recycled rows reuse the holder
			// from getTag.
			if (convertView == null) {
				convertView = LayoutInflater.from(CompanyListActivity.this)
						.inflate(R.layout.item_company, parent, false);
				viewHolder = new CostListViewHolder();
				viewHolder.logo = (ImageView) convertView
						.findViewById(R.id.item_company_logo);
				viewHolder.companyName = (TextView) convertView
						.findViewById(R.id.item_company_name);
				viewHolder.firstPrice = (TextView) convertView
						.findViewById(R.id.item_company_firstprice);
				viewHolder.secondPrice = (TextView) convertView
						.findViewById(R.id.item_company_secondprice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CostListViewHolder) convertView.getTag();
			}
			Company company = mCompanyList.get(position);

			ImageViewLoader.from().loadImage(viewHolder.logo, company.getLogo());
			viewHolder.companyName.setText(company.getCompanyName());

			// Prices are shown as String.valueOf of the stored values, with no formatting.
			viewHolder.firstPrice.setText(String.valueOf(company
					.getFirstPrice()));
			viewHolder.secondPrice.setText(String.valueOf(company
					.getSecondPrice()));
			return convertView;
		}
	}

	private class CostListViewHolder {
		ImageView logo;
		TextView companyName;
		TextView firstPrice;
		TextView secondPrice;
	}

}
