/*
 * Turns push broadcasts into system notifications. onReceive accepts only intents with ACTION and
 * extras, parses the push JSON into KDLPushMessage and its extra, and loads the stored account. It
 * then picks a tap target by message type: the coupon list, an order status service call, or the
 * dashboard. A notification is posted only when a target was chosen, which drops user-targeted
 * messages that fail the account check. Notification ids come from a static counter shared by all
 * receiver instances in the process.
 */
package com.ixnenia.customer.module.order.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.LogUtil;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.coupon.CouponListActivity;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.order.service.StartOrderActivityService;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.CouponMessage;
import com.ixnenia.framework.model.KDLPushMessage;
import com.ixnenia.framework.model.KDLPushMessageExtra;
import com.ixnenia.framework.model.OrderMessage;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandleReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.ixnenia.customer.action.push";
	public static final String ORDER_ID = "orderid";
	public static final String ORDER_MESSAGE_TYPE = "orderMessageType";

	public static final String ORDER_USER_TYPE = "userType";
	public static final String RESOURCE_FOLDER_PATH = "android.resource://";
	/**
	 * This counter is post-incremented at each notification, so ids run 1, 2, 3 and no
	 * notification replaces an earlier one. The count restarts at 1 when the process is recreated.
	 */
	private static int mNotificationId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String TAG = this.getClass().getSimpleName();

		// 测试的时候可以终端里面看到
		LogUtil.log.d(TAG, "Get Broadcat");
		try {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			Log.d(TAG, "got action " + action + " with:");
			if (action.equals(ACTION) && bundle != null) {
				JSONObject json = new JSONObject(bundle.getString("com.avos.avoscloud.Data"));

				PendingIntent pendingIntent = null;
				KDLPushMessage kdlPushMessage = new KDLPushMessage(json);
				KDLPushMessageExtra kdlPushMessageExtra = new KDLPushMessageExtra(kdlPushMessage.getExtra());
				// The account may be null when none is stored, so each check below tests for null
				// before reading the uid.
				Account account = SQLOpenHelper.getInstance(context).getAccount();
				switch (kdlPushMessageExtra.getType()) {
				case KDLPushMessageExtra.PushMessageType.COUPON: // 优惠券
					CouponMessage couponMessage = new CouponMessage(kdlPushMessageExtra.getExtra());
					boolean valid = false;
					switch (couponMessage.getType()) {
					// SPECIFIED coupons show only to the account whose uid equals the message's
					// user id.
					case KDLPushMessageExtra.PushMessageCouponType.SPECIFIED:
						if (account != null && account.getUid() == couponMessage.getUserId())
							valid = true;
						break;
					// LIMIT_LAST uses the user id as an upper bound: with user id 1000, accounts
					// with uid 1 to 1000 qualify and uid 1001 does not.
					case KDLPushMessageExtra.PushMessageCouponType.LIMIT_LAST:
						if (account != null && account.getUid() <= couponMessage.getUserId())
							valid = true;
						break;
					// Any other coupon type goes to every device, whether or not an account is
					// stored.
					default:
						valid = true;
						break;
					}
					if (valid) {
						// Request code 0 is shared, but the intent carries no extras, so
						// FLAG_UPDATE_CURRENT has nothing to overwrite.
						Intent resultIntent = new Intent(AVOSCloud.applicationContext, CouponListActivity.class);
						pendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, resultIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}
					break;
				case KDLPushMessageExtra.PushMessageType.ORDER: // *订单
					OrderMessage orderMessage = new OrderMessage(kdlPushMessageExtra.getExtra());
					if (account != null && account.getUid() == orderMessage.getUserId()) {
						Intent resultIntent = new Intent(AVOSCloud.applicationContext, StartOrderActivityService.class);
						resultIntent.setAction("com.ixnenia.customer.action.Order.getStatus");
						resultIntent.putExtra(MsgHandleReceiver.ORDER_ID, orderMessage.getOrderId());
						resultIntent.putExtra(MsgHandleReceiver.ORDER_MESSAGE_TYPE, kdlPushMessageExtra.getType());
						// A random request code keeps each order notification's PendingIntent
						// distinct. With a fixed code, FLAG_UPDATE_CURRENT would overwrite the
						// order id in earlier, still visible notifications, because PendingIntent
						// matching ignores extras.
						pendingIntent = PendingIntent.getService(AVOSCloud.applicationContext,
								UUID.randomUUID().hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					break;
				// This case matches ORDER but also passes the user type from the message.
				case KDLPushMessageExtra.PushMessageType.BWS_ORDER:
					OrderMessage bwsOrderMessage = new OrderMessage(kdlPushMessageExtra.getExtra());
					if (account != null && account.getUid() == bwsOrderMessage.getUserId()) {
						Intent resultIntent = new Intent(AVOSCloud.applicationContext, StartOrderActivityService.class);
						resultIntent.setAction("com.ixnenia.customer.action.Order.getStatus");
						resultIntent.putExtra(MsgHandleReceiver.ORDER_ID, bwsOrderMessage.getOrderId());
						resultIntent.putExtra(MsgHandleReceiver.ORDER_MESSAGE_TYPE, kdlPushMessageExtra.getType());
						resultIntent.putExtra(MsgHandleReceiver.ORDER_USER_TYPE, bwsOrderMessage.getUserType());
						pendingIntent = PendingIntent.getService(AVOSCloud.applicationContext,
								UUID.randomUUID().hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					break;
				// New BWS orders skip the account check, so they notify even when no account is
				// stored.
				case KDLPushMessageExtra.PushMessageType.BWS_NEW: // *订单:帮我送
					OrderMessage bwsOrderNewMessage = new OrderMessage(kdlPushMessageExtra.getExtra());
					Intent resultIntent = new Intent(AVOSCloud.applicationContext, StartOrderActivityService.class);
					resultIntent.setAction("com.ixnenia.customer.action.Order.getStatus");
					resultIntent.putExtra(MsgHandleReceiver.ORDER_ID, bwsOrderNewMessage.getOrderId());
					resultIntent.putExtra(MsgHandleReceiver.ORDER_MESSAGE_TYPE, kdlPushMessageExtra.getType());
					resultIntent.putExtra(MsgHandleReceiver.ORDER_USER_TYPE, bwsOrderNewMessage.getUserType());
					pendingIntent = PendingIntent.getService(AVOSCloud.applicationContext,
							UUID.randomUUID().hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					break;
				default:
					// This is named resultIntent1 because the resultIntent declared directly in
					// the BWS_NEW case stays in scope for the rest of the switch block.
					Intent resultIntent1 = new Intent(AVOSCloud.applicationContext, DashboardActivity.class);
					pendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, resultIntent1,
							PendingIntent.FLAG_UPDATE_CURRENT);
					break;
				}
				if (pendingIntent != null) {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AVOSCloud.applicationContext)
							.setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name))
							.setContentText(kdlPushMessage.getAlert()).setSmallIcon(R.drawable.icon_small)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
							.setTicker(kdlPushMessage.getAlert());
					// New BWS orders play the remind sound, addressed by an android.resource URI
					// built from the package name and the raw resource id. Since setDefaults is
					// not called on this branch, they get no default vibration or lights.
					if (kdlPushMessageExtra.getType() == KDLPushMessageExtra.PushMessageType.BWS_NEW) {
						mBuilder.setSound(Uri.parse(RESOURCE_FOLDER_PATH + context.getPackageName() + "/" + R.raw.remind));
					}else{
						// 其他消息使用系统默认的声音、振动和灯光
						mBuilder.setDefaults(Notification.DEFAULT_ALL);
					}
					mBuilder.setContentIntent(pendingIntent);
					// Tapping the notification fires the chosen PendingIntent, and auto-cancel
					// then removes the notification.
					mBuilder.setAutoCancel(true);
					NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.notify((mNotificationId++), mBuilder.build());
				}
			}
		} catch (JSONException e) {
			// A malformed payload is only logged, so the broadcast ends without a notification.
			Log.d(TAG, "JSONException: " + e.getMessage());
		}
	}
}
