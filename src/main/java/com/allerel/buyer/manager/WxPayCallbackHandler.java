/*
 * Sorts a WeChat payment response by errCode. Code 0 starts WxPayDbUpdateTask, and -2 reports
 * cancellation. Any other code reports failure with the code and error text. Both reports happen
 * only when PayManager has a UI callback.
 */
package com.allerel.buyer.manager;

import com.base.common.StatsManager;
import com.tencent.mm.sdk.modelbase.BaseResp;

class WxPayCallbackHandler implements PayManager.WxPayActivityCallBack {

    final PayManager payManager;

    WxPayCallbackHandler(final PayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public void onPayCallback(BaseResp resp) {
        if (resp.errCode == 0) {
            new WxPayDbUpdateTask(this, resp).execute();
        } else if (resp.errCode == -2) {
            if (payManager.wxPayUICallBack != null) {
                payManager.wxPayUICallBack.onPayCanceled();
            }
        } else {
            if (payManager.wxPayUICallBack != null) {
                payManager.wxPayUICallBack.onPayFailed("error code:" + resp.errCode + ", " + resp.errStr);
                // The failure stats event is recorded only when a UI callback is set.
                StatsManager.getInstance().recordEvent("payByWx_failed");
            }
        }
    }
}
