/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry): web page
 * part of a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
