/*
 * Sends order-detail requests for one order and reports each outcome back to the activity passed
 * to the constructor. Each public method builds a private or inner request object and calls post()
 * on it. Each request keeps the caller's action string and echoes it through
 * onPostExecuteSuccessful or onPostExecuteFailed on getActivity(), then hands control to the
 * superclass callback. Only the two status queries keep data: they parse the response into a
 * BwsOrder held in mOrder, which getOrder returns. Callers should therefore run a status query and
 * wait for its success callback before reading getOrder.
 */
package com.ixnenia.customer.module.bws;

import android.text.TextUtils;

import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.framework.model.KDLResponse;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: BwsOrderDetailModel
 * @Description: C端bws订单详情页面相关参数的model类
 */
public class BwsOrderDetailModel extends KDLCustomerModel {
	/**
	 * Null until a status query succeeds with a non-null data object. A later success whose data
	 * is null keeps the previously parsed order.
	 */
	private BwsOrder mOrder;
	/**
	 * Every request object reaches this activity through getActivity(), both as its constructor
	 * context and as the target of its result callbacks.
	 */
	public BwsOrderDetailModel(BwsOrderDetailBaseActivity activity) {
		super(activity);
	}
	/**
	 * C端获取某一订单的信息
	 * 
	 * @param action
	 * @param order id
	 * @param isShowProgressFlag 是否显示进度条
	 */
	public void getCustomerOrderStatus(String action, int orderId,
			boolean isShowProgressFlag) {
		// Returns nothing; the order arrives in mOrder, and the caller hears about it through
		// onPostExecuteSuccessful with the same action string.
		new BwsGetCustomerOrderStatus(action, orderId, isShowProgressFlag)
				.post();
	}
	/**
	 * D端获取某一订单的信息
	 * 
	 * @param action
	 * @param order id
	 * @param isShowProgressFlag 是否显示进度条
	 */
	public void getCarrierOrderStatus(String action, int orderId,
			boolean isShowProgressFlag) {
		// Same flow as the customer query but built on the carrier status request; both queries
		// write the same mOrder, so whichever succeeds last wins.
		new BwsGetCarrierOrderStatus(action, orderId, isShowProgressFlag)
				.post();
	}
	/**
	 * 取消订单(C端)
	 * 
	 * @param action
	 * @param order id
	 * @param order cancel comment
	 */
	public void customerCancelOrder(String action, int orderId, String comment) {
		// Only success or failure is reported; mOrder is not changed, so a status query is needed
		// to show the cancelled state.
		new BwsCustomerCancelOrder(action, orderId, comment).post();
	}
	/**
	 * 取消订单(D端)
	 * 
	 * @param action
	 * @param order id
	 * @param order cancel comment
	 */
	public void carrierCancelOrder(String action, int orderId, String comment) {
		new BwsCarrierCancelOrder(action, orderId, comment).post();
	}
	/**
	 * C端继续呼叫快递员
	 * 
	 * @param action
	 * @param order id
	 */
	public void reSendOrder(String action, int orderId) {
		// No payload beyond the order id; the outcome comes back only through the activity
		// callbacks.
		new BwsReSendOrder(action, orderId).post();
	}
	/**
	 * C端改价
	 * 
	 * @param action
	 * @param order id
	 * @param new price
	 */
	public void modifyPrice(String action, int orderId, float newPrice) {
		// The float price is passed to the request unchanged; nothing here checks its range or
		// sign.
		new BwsModifyPrice(action, orderId, newPrice).post();
	}
	/**
	 * D端接单
	 * 
	 * @param action
	 * @param order id
	 * @param longitude
	 * @param latitude
	 */
	public void acceptOrder(String action, int orderId, double lng, double lat) {
		new BwsAcceptOrder(action, orderId, lng, lat).post();
	}
	/**
	 * D端提货完成
	 * 
	 * @param action
	 * @param order id
	 * @param images
	 * @param longitude
	 * @param latitude
	 */
	public void confirmOrder(String action, int orderId, String images,
			double lng, double lat) {
		// Images travel as one String handed through unchanged, together with the coordinates.
		new BwsConfirmOrder(action, orderId, images, lng, lat).post();
	}
	/**
	 * D端完成签收
	 * 
	 * @param action
	 * @param order id
	 * @param sign code
	 */
	public void sendSignCode(String action, int orderId, String signCode) {
		new BwsSendSignCode(action, orderId, signCode).post();
	}
	/**
	 * Returns the last successfully parsed order, or null if no status query has yet succeeded
	 * with data.
	 */
	public BwsOrder getOrder() {
		return mOrder;
	}
	/**
	 * Carries mAction so that the activity can tell which of its calls a callback belongs to when
	 * several are in flight.
	 */
	private class BwsGetCustomerOrderStatus extends Bws.getCustomerStatus {
		private String mAction;
		public BwsGetCustomerOrderStatus(String action, int orderId,
				boolean isShowProgressFlag) {
			super(orderId, BwsOrderDetailModel.this.getActivity());
			// Set before post() is called so the superclass can decide whether to show a progress
			// dialog for this request.
			setShowProgressDialogFlag(isShowProgressFlag);
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			// If BwsOrder construction throws, the stack trace is printed and the success callback
			// is skipped. The activity then gets neither callback, while mOrder keeps its old
			// value.
			try {
				JSONObject data = response.getData();
				if (data != null) {
					mOrder = new BwsOrder(data);
				}
				// Success is reported even when data was null, so the activity may find getOrder
				// still null or stale at this point.
				BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the activity has been notified, whether or not parsing failed.
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			// A failure is reported only when there is a non-empty error message; a response whose
			// errmsg is empty produces no callback to the activity.
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// With no JSON error body the activity hears nothing; otherwise the body's JSON text
			// becomes the failure message.
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * Same parsing and reporting as the customer query, including the silent cases when parsing
	 * throws, errmsg is empty or the error body is null.
	 */
	private class BwsGetCarrierOrderStatus extends Bws.getCarrierStatus {
		private String mAction;
		public BwsGetCarrierOrderStatus(String action, int orderId,
				boolean isShowProgressFlag) {
			super(orderId, BwsOrderDetailModel.this.getActivity());
			setShowProgressDialogFlag(isShowProgressFlag);
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			try {
				JSONObject data = response.getData();
				if (data != null) {
					mOrder = new BwsOrder(data);
				}
				BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * Reports success without reading the response data, then defers to the superclass.
	 */
	private class BwsCustomerCancelOrder extends Bws.cancelCustomerOrder {
		private String mAction;
		public BwsCustomerCancelOrder(String action, int orderId, String comment) {
			super(orderId, comment, BwsOrderDetailModel.this.getActivity());
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * Carrier-side cancel with the same callbacks as the customer cancel; it leaves mOrder
	 * unchanged.
	 */
	private class BwsCarrierCancelOrder extends Bws.cancelCarrierOrder {
		private String mAction;
		public BwsCarrierCancelOrder(String action, int orderId, String comment) {
			super(orderId, comment, BwsOrderDetailModel.this.getActivity());
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * No progress flag is set here, so the superclass default decides whether a dialog appears.
	 */
	private class BwsReSendOrder extends Bws.resend {
		private String mAction;
		public BwsReSendOrder(String action, int orderId) {
			super(orderId, BwsOrderDetailModel.this.getActivity());
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * Like the cancel requests, success only notifies the activity; the new price is not written
	 * into mOrder.
	 */
	private class BwsModifyPrice extends Bws.modifyPrice {
		private String mAction;
		public BwsModifyPrice(String action, int orderId, float newPrice) {
			super(orderId, newPrice, BwsOrderDetailModel.this.getActivity());
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * Unlike the earlier request classes, this one is public, and its success callback is wrapped
	 * in try.
	 */
	public class BwsAcceptOrder extends Bws.accept {
		private String mAction;
		public BwsAcceptOrder(String action, int orderId, double lng,
				double lat) {
			super(orderId, lng, lat, BwsOrderDetailModel.this.getActivity());
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			// An exception thrown by the activity's handler is printed and swallowed here, so the
			// superclass success callback still runs.
			try {
				BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * Same pattern as the accept request: the activity handler is guarded, failures need a
	 * non-empty errmsg or a non-null error body, and mOrder is left untouched.
	 */
	public class BwsConfirmOrder extends Bws.confirm {
		private String mAction;
		public BwsConfirmOrder(String action, int orderId, String images,
				double lng, double lat) {
			super(orderId, images, lng, lat, BwsOrderDetailModel.this.getActivity());
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			try {
				BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	/**
	 * The sign code is passed through unchanged; success is reported without reading any response
	 * data.
	 */
	public class BwsSendSignCode extends Bws.signCode {
		private String mAction;
		public BwsSendSignCode(String action, int orderId, String signCode) {
			super(orderId, signCode, BwsOrderDetailModel.this.getActivity());
			mAction = action;
		}
		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			// Guards the activity handler so that super.onHttpResultSuccess is reached even if the
			// handler throws.
			try {
				BwsOrderDetailModel.this.getActivity().onPostExecuteSuccessful(mAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onHttpResultSuccess(response);
		}
		@Override
		protected void onHttpResultOther(KDLResponse response) {
			if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						response.getErrmsg());
			}
			super.onHttpResultOther(response);
		}
		@Override
		protected void onHttpFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// The error body's JSON text is the only failure detail passed on; statusCode and
			// throwable go only to the superclass.
			if (errorResponse != null) {
				BwsOrderDetailModel.this.getActivity().onPostExecuteFailed(mAction,
						errorResponse.toString());
			}
			super.onHttpFailure(statusCode, headers, throwable, errorResponse);
		}
	}
}
