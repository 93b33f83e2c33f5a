/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; not served by any registry): image part
 * of a Weibo message (a local file path).
 */
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
}
