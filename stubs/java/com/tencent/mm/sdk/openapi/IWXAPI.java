/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
   the API handle from WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** API level of the installed WeChat client. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
