/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth; not served by any registry). QQ is
 * another app and a remote service: shareToQQ keeps a copy of the share parameters in
 * lastShareParams and reports the share as sent (IUiListener.onComplete with {"ret":0}) on the
 * main thread, as QQ does when the user sends it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Parameters of the last share (title, summary, appName, imageLocalUrl, targetUrl, req_type). */
    public static volatile Bundle lastShareParams;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        lastShareParams = new Bundle(params);
        Log.i("Tencent", "shareToQQ " + mAppId + " " + params.getString("targetUrl"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(result);
            }
        });
    }

    /** Results are reported directly by shareToQQ, so nothing is waiting here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
