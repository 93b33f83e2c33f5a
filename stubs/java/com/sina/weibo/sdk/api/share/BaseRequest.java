/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry): base of
 * the requests sent to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
    public String packageName;
}
