/*
 * Base for order pages that react to order push messages. onCreateInit reads the order id from the
 * "orderid" extra. It clears all notifications when that id equals the "orderidNoti" value in
 * shared preferences, and registers a receiver for the push broadcast action; onDestroy
 * unregisters it. When a broadcast for the same order arrives, notifications are cleared. If its
 * type differs from the subclass's getProgressStatus, the detail page for the new status opens and
 * this page finishes.
 */
package com.ixnenia.customer.controller.order;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.android.tools.Util;
import com.ixnenia.customer.controller.TitleActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理订单推送通知的页面基类
 * 
 * 
 */
public abstract class NotiHandleActivity extends TitleActivity {

	private BroadcastReceiver handleNotiReceiver;

	int orderId;

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		if (intent != null) {
			// A missing extra gives -1, which also matches the default used for "orderidNoti".
			orderId = intent.getIntExtra(
					"orderid", -1);
		}

		// Example: if both are missing, -1 equals -1 and all notifications are cleared.
		if (getSharedPreferences().getInt("orderidNoti", -1) == orderId) {
			NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notiMgr.cancelAll();
		}

		handleNotiReceiver = new HandleNotiReceiver();
		registerReceiver(handleNotiReceiver, 
				new IntentFilter("com.android.kuaidi.client.action.njb_handle_umeng_message"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(handleNotiReceiver);
		super.onDestroy();
	}

	/**
	 * 获取页面对应状态值 子类覆盖
	 */
	abstract int getProgressStatus();

	private class HandleNotiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "HandleNotiReceiver:" + intent.getAction());
			if (intent == null || !"com.android.kuaidi.client.action.njb_handle_umeng_message".equals(intent.getAction()))
				return;
				
				try {
					JSONObject messageObj = new JSONObject(intent
							.getStringExtra("data"));
					// Messages for other orders are ignored. "data" must be JSON with int
					// "orderid" and "type" fields; otherwise the JSONException is printed and the
					// message is dropped.
					if (messageObj.getInt("orderid") == orderId) {
						
						NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notiMgr.cancelAll();
						
						// 订单状态发生变化
						if (messageObj.getInt("type") != getProgressStatus()) {
							// The message's type is taken as the new order status and picks which
							// detail page opens.
							Util.StartDetailActivityByStatus(
									NotiHandleActivity.this,
									messageObj.getInt("type"), orderId);
							NotiHandleActivity.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}

	}

}
