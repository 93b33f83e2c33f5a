/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud; not served by any registry).
 * AVOSCloud keeps the application context the app starts the SDK with; push delivery and the
 * installation id use it (see PushService, AVInstallation). No remote service is contacted.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static Context applicationContext;

    public static void initialize(Context context, String appId, String appKey) {
        useContext(context);
        LogUtil.log.d("AVOSCloud", "initialized for app " + appId);
    }

    static void useContext(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }
}
