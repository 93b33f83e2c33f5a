/*
 * Lists express companies for a sending location and lets the user pick one. Setup reads the
 * location and order extras, loads city data off the UI thread, and then requests companies.
 * onResume requests them too until one response has been applied. Franchisers, node companies and
 * normal companies are merged in that order into mCompanyList, which the adapter draws with two
 * row layouts. Tapping a franchiser either resubmits an existing order or opens order submission;
 * tapping any other company opens the dialer.
 */
package com.ixnenia.customer.module.expressCompany;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.expressCompany.object.Company;
import com.ixnenia.customer.module.order.MostEffSubmittingActivity;
import com.ixnenia.customer.module.order.OrderDetailNew;
import com.ixnenia.customer.utils.CityUtil;
import com.ixnenia.customer.utils.ImageViewLoader;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListActivity extends TitleActivity implements
		PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

	private int mOrderId;
	private int mOrderSubType;

	/**
	 * Values for the ORDER_SUB_TYPE extra. TYPE_RESUB_ORDER makes a franchiser tap resubmit
	 * mOrderId instead of starting a new submission.
	 */
	public static final int TYPE_RESUB_ORDER = 12082117;
	public static final int TYPE_SUB_ORDER = 12082118;
	public static final String ORDER_SUB_TYPE = "orderSubType";
	public static final String TAG = "CompanyListActivity";

	/**
	 * Request code for the submission screen. onActivityResult passes every code, this one
	 * included, on to the superclass.
	 */
	private static final int REQUEST_SUBMIT_ORDER = 12062208;

	private ListView mCompanyListView;
	private TextView mNoCompanyTv;

	private List<Company> mCompanyList;

	/**
	 * Becomes true only after a successful response has been parsed completely. While it is false,
	 * each onResume sends the request again.
	 */
	private boolean mHasGetPrices = false;

	private double mLng;
	private double mLat;

	private CompanyListAdapter mAdapter;

	private List<String> mProvinceNames;
	public CityUtil cityUtil;
	private List<CityUtil.Place> mProvinceList;
	private ProgressDialog progressDialog;

	private String mReceiverStr;

	/**
	 * Set when onResubOrder finds no stored account and sends the user to log in.
	 */
	private boolean mArrivedLogin = false;

	/**
	 * Follows the same order as CityInitActivity: views first, then CityUtil is loaded on a worker
	 * thread, then onCityLoaded runs on the UI thread.
	 */
	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		this.onCreated(savedInstanceState);
		new Thread(new Runnable() {

			@Override
			public void run() {
				cityUtil = CityUtil.getInstance();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.i(TAG, "onCityLoaded");
						onCityLoaded();
					}
				});
			}
		}).start();
	}

	public void onCreated(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		// Missing extras fall back to -1 for orderid, lng and lat, and to TYPE_SUB_ORDER for the
		// sub type.
		mOrderId = intent.getIntExtra("orderid", -1);
		mOrderSubType = intent.getIntExtra(ORDER_SUB_TYPE, TYPE_SUB_ORDER);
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
		// onGetCompanies shows this dialog, so it has to exist before the first fetch from
		// onResume or onCityLoaded.
		this.progressDialog = Util.createUncancelableProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first display, both this call and the one from onCityLoaded send a request. Each
		// successful response clears and rebuilds the list, so the last one to arrive wins.
		if (false == mHasGetPrices) {
			this.onGetCompanies(mLng, mLat, -1);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_company_list;
	}

	@Override
	public String getRightBtnStr() {
		return "";
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.send_order);
	}

	@Override
	public void onRightBtnClick() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void onGetCompanies(double lng, double lat, int provinceId) {
		// Posts the base parameters from Util.createReqParams(null), which carry no account, plus
		// lng, lat and destAreaId. Every call shown passes -1 for destAreaId. The progress dialog
		// stays up until one of the callbacks dismisses it.
		RequestParams params = Util.createReqParams(null);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("destAreaId", provinceId);
		Log.i(TAG, "getCompany params:" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		progressDialog.show();
		client.post(AppConst.RequestOrder.ACTION_GET_COMPANY, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						progressDialog.dismiss();
						Log.i(TAG, "getCompany succ:" + response);
						try {
							// The list is only rebuilt when handleRspError returns false. On an
							// error response the previous entries stay in place.
							if (!Util.handleRspError(
									CompanyListActivity.this, response)) {

								// Clearing before parsing makes a repeated fetch replace the list
								// instead of appending to it.
								mCompanyList.clear();
								JSONObject companyData = response
										.getJSONObject("data");
								JSONArray franchiserCompany = companyData
										.getJSONArray("franchiser");
								JSONArray nodeCompany = companyData
										.getJSONArray("node");
								JSONArray normalCompany = companyData
										.getJSONArray("company");
								// The order of these loops sets the list positions used by the
								// adapter and by onItemClick: franchisers first, then nodes, then
								// normal companies.
								for (int i = 0; i < franchiserCompany.length(); i++) {
									mCompanyList.add(new Company(
											franchiserCompany.getJSONObject(i),
											Company.CompanyType.FRANCHISER));
								}
								for (int i = 0; i < nodeCompany.length(); i++) {
									mCompanyList
											.add(new Company(nodeCompany
													.getJSONObject(i),
													Company.CompanyType.NODE));
								}
								for (int i = 0; i < normalCompany.length(); i++) {
									mCompanyList.add(new Company(normalCompany
											.getJSONObject(i),
											Company.CompanyType.NORMAL_COMPANY));
								}
								mHasGetPrices = true;

							}
						} catch (JSONException e) {
							// If one of the arrays is missing, the entries added so far remain and
							// mHasGetPrices stays false, so the next onResume tries again.
							e.printStackTrace();
						}
						// Runs on both parse paths, so the empty-state text shows exactly when the
						// list has no entries after this response.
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
						// Only a toast is shown. mHasGetPrices is unchanged, so a later onResume
						// retries.
						progressDialog.dismiss();
						Log.i(TAG,
								"getCompany fail:" + statusCode
										+ errorResponse);
						Toast.makeText(CompanyListActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						progressDialog.dismiss();
						Log.i(TAG,
								"getCompany fail:" + statusCode
										+ responseString);
						Toast.makeText(CompanyListActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	public void onCityLoaded() {
		// Runs on the UI thread after cityUtil has been assigned by the worker thread in
		// onCreateInit.
		mProvinceList = cityUtil.getProvinceList();
		for (CityUtil.Place province : mProvinceList) {
			mProvinceNames.add(province.name);
		}
		this.onGetCompanies(mLng, mLat, -1);
	}

	@Override
	public void onDismiss() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_company_list:
			// position indexes mCompanyList directly, because the adapter shows the list in the
			// same order.
			Company company = mCompanyList.get(position);
			if (company.getCompanyType().equals(Company.CompanyType.FRANCHISER)) {
				/*
				 * 是合作加盟商，跳到订单提交界面。
				 */
				if (mOrderSubType == TYPE_RESUB_ORDER) {
					onResubOrder(position);
				} else {
					Intent intent = new Intent(CompanyListActivity.this,
							MostEffSubmittingActivity.class);
					intent.putExtra("fromType",
							MostEffSubmittingActivity.FromType.normalSend);
					intent.putExtra("type", 2);
					// Forwards the receiver and location this screen received, plus the chosen
					// company's id, name and phone, to the submission screen.
					intent.putExtra("receiver", mReceiverStr);
					intent.putExtra("lng", mLng);
					intent.putExtra("lat", mLat);
					intent.putExtra("companyId", company.getCompanyId());
					intent.putExtra("companyName", company.getExpressName());
					intent.putExtra("phone", company.getPhone());
					intent.putExtra("destAreaId", -1);
					startActivityForResult(intent, REQUEST_SUBMIT_ORDER);
				}

			} else {
				/*
				 * 是非合作加盟商，事件类型：呼叫非合作加盟商
				 */
				MobclickAgent.onEvent(this,"select_express_page_click_dial_non_cooperative_company");
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + company.getPhone())));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 重发订单
	 * 
	 * @param position
	 */
	private void onResubOrder(final int position) {
		// Without a stored account, the app's variables are reset and login is started instead of
		// sending the request. With an account, mOrderId and the chosen company's id are posted
		// with a timeout. On a non-error response, OrderDetailNew opens with the resubmission
		// type.
		SQLOpenHelper sqlHelper = SQLOpenHelper.getInstance(this);
		Account acount = sqlHelper.getAccount();
		if (null == acount) {
			KDLApplication.resetVariables();
			Util.startLoginActivity(this);
			mArrivedLogin = true;
		} else {
			RequestParams params = Util.createReqParams(acount);
			params.put("orderid", mOrderId);
			params.put("companyId", mCompanyList.get(position).getCompanyId());
			params.put("destAreaId", -1);

			Log.i(TAG, "onResubOrder params:" + params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			this.progressDialog.show();
			client.post(AppConst.RequestOrder.ACTION_SUBMIT_OFFER2, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "onSuccess:" + response.toString());
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							try {
								// This catch takes any Exception, so errors from handleRspError or
								// from building the intent both end in the json_parse_exception
								// toast.
								if (!Util.handleRspError(
										CompanyListActivity.this, response)) {
									// The company is read again by position when the response
									// arrives, so the lookup uses whatever mCompanyList holds at
									// that moment.
									Company company = mCompanyList
											.get(position);

									Intent intent = new Intent(
											CompanyListActivity.this,
											OrderDetailNew.class);
									intent.putExtra("orderid", mOrderId);
									intent.putExtra("destAreaId", -1);
									intent.putExtra("companyId",
											company.getCompanyId());
									intent.putExtra("companyName",
											company.getExpressName());
									intent.putExtra("phone",
											company.getPhone());
									intent.putExtra("orderSubType",
											TYPE_RESUB_ORDER);
									startActivity(intent);
								}
							} catch (Exception e) {
								Toast.makeText(CompanyListActivity.this,
										R.string.json_parse_exception,
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Log.i(TAG, "onFailure:" + statusCode);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// Only this failure variant shows a toast. The String and JSONArray
							// variants below just log and dismiss the dialog.
							Toast.makeText(CompanyListActivity.this,
									R.string.check_network, Toast.LENGTH_SHORT)
									.show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.i(TAG,
									"onFailure 1:" + statusCode
											+ responseString);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							super.onFailure(statusCode, headers, responseString,
									throwable);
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

	private class CompanyListAdapter extends BaseAdapter {

		/**
		 * These are the values getItemViewType returns and getView switches on.
		 */
		private static final int TYPE_FRANCHISER = 0;
		private static final int TYPE_NORMAL = 1;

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
		public int getViewTypeCount() {
			// Must match the two view types, so ListView only passes a recycled row to a position
			// of the same type. That keeps the getTag casts below valid.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Stays -1 only if the company is null or its type matches no case. FRANCHISER maps to
			// 0, and NODE and NORMAL_COMPANY share 1.
			int type = -1;

			Company company = (Company) this.getItem(position);

			if (null != company) {
				switch (company.getCompanyType()) {
				case FRANCHISER:
					type = TYPE_FRANCHISER;
					break;
				case NODE:
				case NORMAL_COMPANY:
					type = TYPE_NORMAL;
					break;
				default:
					break;
				}
			}

			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FranchiserViewHolder franchiserHolder = null;
			NormalCompanyViewHolder normalCompanyViewHolder = null;

			int type = this.getItemViewType(position);

			// A new row inflates the layout for its type and stores its holder as the tag. A
			// recycled row reads that holder back instead of searching the views again.
			if (null == convertView) {
				switch (type) {
				case TYPE_FRANCHISER:
					franchiserHolder = new FranchiserViewHolder();
					convertView = LayoutInflater
							.from(CompanyListActivity.this).inflate(
									R.layout.item_franchiser_company, parent,
									false);
					franchiserHolder.logo = (ImageView) convertView
							.findViewById(R.id.item_company_logo);
					franchiserHolder.companyName = (TextView) convertView
							.findViewById(R.id.item_company_name);
					franchiserHolder.firstPrice = (TextView) convertView
							.findViewById(R.id.item_company_firstprice);
					franchiserHolder.secondPrice = (TextView) convertView
							.findViewById(R.id.item_company_secondprice);

					convertView.setTag(franchiserHolder);
					break;
				case TYPE_NORMAL:
					normalCompanyViewHolder = new NormalCompanyViewHolder();
					convertView = LayoutInflater
							.from(CompanyListActivity.this).inflate(
									R.layout.item_other_company, parent, false);
					normalCompanyViewHolder.logo = (ImageView) convertView
							.findViewById(R.id.item_company_logo);
					normalCompanyViewHolder.companyName = (TextView) convertView
							.findViewById(R.id.item_company_name);
					normalCompanyViewHolder.phoneNumber = (TextView) convertView
							.findViewById(R.id.item_company_phone_number);

					convertView.setTag(normalCompanyViewHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case TYPE_FRANCHISER:
					franchiserHolder = (FranchiserViewHolder) convertView
							.getTag();
					break;
				case TYPE_NORMAL:
					normalCompanyViewHolder = (NormalCompanyViewHolder) convertView
							.getTag();
					break;
				default:
					break;
				}
			}

			// Franchiser rows show the logo, name and both prices. Node and normal rows show the
			// logo, name and phone.
			Company company = mCompanyList.get(position);
			switch (type) {
			case TYPE_FRANCHISER:
				ImageViewLoader.from().loadImage(franchiserHolder.logo,
						company.getLogo());
				franchiserHolder.companyName.setText(company.getCompanyName());
				franchiserHolder.firstPrice.setText(String.valueOf(company
						.getFirstPrice()));
				franchiserHolder.secondPrice.setText(String.valueOf(company
						.getSecondPrice()));
				break;
			case TYPE_NORMAL:
				ImageViewLoader.from().loadImage(normalCompanyViewHolder.logo,
						company.getLogo());
				normalCompanyViewHolder.companyName.setText(company
						.getCompanyName());
				normalCompanyViewHolder.phoneNumber.setText(company.getPhone());
				break;
			default:
				break;
			}

			return convertView;
		}
	}

	/**
	 * Views shared by both row layouts; each subclass adds the fields of its own layout.
	 */
	private class CompanyViewHolder {
		protected ImageView logo;
		protected TextView companyName;
	}

	private class FranchiserViewHolder extends CompanyViewHolder {
		TextView firstPrice;
		TextView secondPrice;
	}

	private class NormalCompanyViewHolder extends CompanyViewHolder {
		TextView phoneNumber;
	}

}
