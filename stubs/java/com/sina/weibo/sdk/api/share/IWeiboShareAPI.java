/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry): the API
 * object that talks to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean checkEnvironment(boolean showDialog);

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
