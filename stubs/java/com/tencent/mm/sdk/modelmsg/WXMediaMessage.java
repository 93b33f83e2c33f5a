/*
 * Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk; not served by any registry):
 * a shared message (title, description, thumbnail bytes, media object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
