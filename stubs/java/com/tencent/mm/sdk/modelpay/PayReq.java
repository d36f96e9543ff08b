/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
   a payment request (the app fills it from JSON with fastjson, then sets packageValue). */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String packageValue;

    public PayReq() {
    }
}
