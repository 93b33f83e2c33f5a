/*
 * Stand-in for the LeanCloud Android SDK installation (com.avos.avoscloud; not served by any
 * registry). The installation's object id (the push device token) is a random UUID created once
 * and kept in the app's SharedPreferences; saving succeeds at once, as the service is local.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {
    private static final String PREFS = "com.avos.avoscloud.installation";
    private static final String KEY_ID = "objectId";

    private final String mObjectId;

    private AVInstallation(String objectId) {
        mObjectId = objectId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        Context context = AVOSCloud.applicationContext;
        if (context == null) {
            throw new IllegalStateException("AVOSCloud.initialize has not been called");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).commit();
        }
        return new AVInstallation(id);
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void saveInBackground(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(null);
                }
            }
        });
    }
}
