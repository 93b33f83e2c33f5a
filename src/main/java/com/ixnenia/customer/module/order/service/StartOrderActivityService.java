/*
 * Turns an order-status request into a server lookup and then opens the screen that fits the
 * returned status. A started intent with the order-status action is handled only when it carries
 * an "orderid" other than -1. Its "orderMessageType" picks the request: BWS_NEW goes to the
 * carrier lookup. BWS_ORDER goes to the customer lookup when "userType" is 1 and to the carrier
 * lookup when it is 2. ORDER goes to the plain order lookup. The request classes are non-static
 * inner classes, so their success callbacks can use the service's application context to start
 * activities.
 */
package com.ixnenia.customer.module.order.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixnenia.customer.module.bws.Bws;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.model.KDLPushMessageExtra;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.rest.Order;

public class StartOrderActivityService extends Service {

	// Service Action
	public static final String ACTION_ORDER_GETSTATUS = "com.ixnenia.customer.action.Order.getStatus";

	final String TAG = this.getClass().getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand");
		if (intent != null) {
			if (ACTION_ORDER_GETSTATUS.equals(intent.getAction())) {
				// -1 is the default when the extra is absent, so an intent without an id sends no
				// request.
				final int orderId = intent.getIntExtra("orderid", -1);
				if( -1 != orderId){
					int orderMessageType = intent.getIntExtra("orderMessageType", 0);
					// A message type matching none of the cases, including the default 0 when the
					// extra is missing, sends nothing.
					switch (orderMessageType) {
						case KDLPushMessageExtra.PushMessageType.BWS_NEW:
							new BwsOrderGetCarrierStatus(orderId).post();
							break;
						case KDLPushMessageExtra.PushMessageType.BWS_ORDER:
							// A missing or unknown "userType" (the default -1, or any value other
							// than 1 or 2) sends no request.
							switch (intent.getIntExtra("userType", -1)) {
								case 1:
									new BwsOrderGetCustomerStatus(orderId).post();
									break;
								case 2:
									new BwsOrderGetCarrierStatus(orderId).post();
									break;
							}
							break;
						case KDLPushMessageExtra.PushMessageType.ORDER:
							new OrderGetStatus(orderId).post();
							break;
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}

	private class OrderGetStatus extends Order.getStatus {

		public OrderGetStatus(int orderId) {
			super(orderId);
		}

		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			// The id handed on comes from the parsed response, not from the intent.
			MyHistory order = new MyHistory(response.getData());
			int orderId = order.getOrderId();
			int status = order.getStatus();
			Util.startDetailActivityByStatus(getApplicationContext(), status, orderId, true, false);
		}
	}

	private class BwsOrderGetCarrierStatus extends Bws.getCarrierStatus {

		public BwsOrderGetCarrierStatus(int orderId) {
			super(orderId);
		}

		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			BwsOrder order = new BwsOrder(response.getData());
			int status = order.getStatus();
			int id = order.getOrderId();
			// Carrier lookups open their screen through startCarrierActivityByStatus, while both
			// customer paths use startDetailActivityByStatus.
			Util.startCarrierActivityByStatus(getApplicationContext(), status, id, true);
		}
	}

	private class BwsOrderGetCustomerStatus extends Bws.getCustomerStatus {

		public BwsOrderGetCustomerStatus(int orderId) {
			super(orderId);
		}

		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			BwsOrder order = new BwsOrder(response.getData());
			int status = order.getStatus();
			int id = order.getOrderId();
			// The last flag is true here and false for the plain order path, which is the only
			// difference between the two detail launches.
			Util.startDetailActivityByStatus(getApplicationContext(), status, id, true, true);
		}
	}



}
