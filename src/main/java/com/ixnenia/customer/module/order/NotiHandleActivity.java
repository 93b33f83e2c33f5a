/*
 * Base for order detail screens that react to push broadcasts about the order they show.
 * onCreateInit reads the order id, clears notifications when this order matches the one stored
 * under "orderidNoti", and registers a receiver for the push action; onDestroy unregisters it.
 * When a push for the same order carries a "type" other than getProgressStatus(), the receiver
 * opens the screen for that status and finishes this one.
 */
package com.ixnenia.customer.module.order;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotiHandleActivity extends TitleActivity {

    /**
     * Order id from the intent, -1 when there is no intent or no extra; package visible so
     * subclasses can send it in requests.
     */
    int orderId;
    private BroadcastReceiver handleNotiReceiver;

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getIntExtra("orderid", -1);
        }

        if (getSharedPreferences().getInt("orderidNoti", -1) == orderId) { // 如果从通知栏进来，取消通知栏
            NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification of the app, not only the ones for this order.
            notiMgr.cancelAll();
        }

        handleNotiReceiver = new HandleNotiReceiver();
        registerReceiver(handleNotiReceiver, new IntentFilter("com.ixnenia.customer.action.push"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(handleNotiReceiver);
        super.onDestroy();
    }

    /**
     * Subclasses return the status they display; it is compared with the push "type" to decide
     * whether to switch screens.
     */
    abstract int getProgressStatus();

    private class HandleNotiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "HandleNotiReceiver:" + intent.getAction());
            if (intent == null || !"com.ixnenia.customer.action.push".equals(intent.getAction())) {
                return;
            }

            try {
                JSONObject data = new JSONObject(intent.getStringExtra("data"));
                // A push for another order is ignored; a payload without "orderid" throws
                // JSONException, which is caught below.
                if (data.getInt("orderid") != orderId) {
                    return;
                }

                NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notiMgr.cancelAll();

                // When the type equals this screen's status nothing is reopened, and only the
                // notifications are cleared.
                if (data.getInt("type") != getProgressStatus()) {
                    Util.startDetailActivityByStatus(NotiHandleActivity.this, data.getInt("type"), orderId, false);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
