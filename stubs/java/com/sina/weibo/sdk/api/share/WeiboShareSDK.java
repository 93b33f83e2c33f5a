/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry). The Weibo
 * app and service are remote, so this plays them: sendRequest keeps the request in lastRequest
 * and answers "sent" the way the Weibo app does, by starting the caller's package with action
 * ACTION_SDK_REQ_ACTIVITY (flags SINGLE_TOP | CLEAR_TOP) carrying the result extras;
 * handleWeiboResponse turns such an intent into IWeiboHandler.Response.onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WeiboShareSDK {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERRSTR = "_weibo_resp_errstr";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";

    /** The last request handed to Weibo. */
    public static volatile BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean checkEnvironment(boolean showDialog) {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                lastRequest = request;
                Log.i("WeiboShareSDK", "sent request " + request.transaction + " for " + appKey);
                final Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
                answer.setPackage(request.packageName != null ? request.packageName : context.getPackageName());
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!(context instanceof android.app.Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                answer.putExtra(EXTRA_ERRCODE, 0);
                answer.putExtra(EXTRA_ERRSTR, "");
                answer.putExtra(EXTRA_TRANSACTION, request.transaction);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                });
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
                response.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
