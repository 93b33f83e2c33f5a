/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry): text part
 * of a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
