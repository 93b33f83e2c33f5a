/*
 * Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk; not served by any registry):
 * a web page link as shared media.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
