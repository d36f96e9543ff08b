/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves.
   The handle reports a WeChat client that supports the API level the app checks (so sharing can
   be exercised), accepts the app id, and only records the requests it is given in sentRequests
   (readable by tests). Nothing is sent anywhere and no answer ever comes back: no sign-in or
   payment ever succeeds. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    /** Every request given to sendReq, oldest first. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalApi();
    }

    private static final class LocalApi implements IWXAPI {
        /** The level the app requires for paying and sharing. */
        private static final int SUPPORTED_API = 0x22000001;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORTED_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            sentRequests.add(req);
            return true;
        }
    }
}
