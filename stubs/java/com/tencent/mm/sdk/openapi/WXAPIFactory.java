/*
 * Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk; not served by any registry). WeChat is
 * another app and a remote service: a request is accepted as sent and kept in lastRequest so it
 * can be read back (e.g. a SendMessageToWX.Req with its message, scene and link).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** The last request handed to WeChat. */
    public static volatile BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                Log.i("WXAPI", "sent " + req.getClass().getSimpleName() + " " + req.transaction);
                return true;
            }
        };
    }
}
