/*
 * Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk; not served by any registry):
 * the "send a message to a chat or to Moments" request.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
