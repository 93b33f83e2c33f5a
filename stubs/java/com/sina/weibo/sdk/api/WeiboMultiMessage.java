/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry): a message
 * with text, image and media parts.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
