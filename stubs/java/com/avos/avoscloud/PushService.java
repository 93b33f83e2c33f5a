/*
 * Stand-in for the LeanCloud Android SDK push service (com.avos.avoscloud; not served by any
 * registry). deliver(json) hands a push message to the app as LeanCloud does: a broadcast with
 * action com.ixnenia.customer.action.push, the payload under extra "com.avos.avoscloud.Data",
 * limited to the app's package, sent from the main thread with the context given to
 * AVOSCloud.initialize or setDefaultPushCallback.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PushService {
    public static final String ACTION = "com.ixnenia.customer.action.push";
    public static final String EXTRA_DATA = "com.avos.avoscloud.Data";

    /** Every message carries an action here, so the default activity is never opened. */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        if (AVOSCloud.applicationContext == null) {
            AVOSCloud.useContext(context);
        }
    }

    public static void deliver(final String json) {
        final Context context = AVOSCloud.applicationContext;
        if (context == null) {
            throw new IllegalStateException("AVOSCloud.initialize has not been called");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION);
                intent.setPackage(context.getPackageName());
                intent.putExtra(EXTRA_DATA, json);
                context.sendBroadcast(intent);
            }
        });
    }
}
