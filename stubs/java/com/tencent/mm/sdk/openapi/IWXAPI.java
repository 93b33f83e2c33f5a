/*
 * Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk; not served by any registry):
 * the API object that talks to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
