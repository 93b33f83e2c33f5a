/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry): receiver of
 * the Weibo app's answer.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
