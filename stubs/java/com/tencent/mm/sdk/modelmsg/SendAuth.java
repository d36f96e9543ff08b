/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
   WeChat sign-in; only the answer type is used by the app. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /** Answer to a sign-in request. */
    public static class Resp extends BaseResp {
    }
}
