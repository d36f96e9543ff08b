/*
 * Parses the JSON payment string into a WeChat PayReq on a background thread and sends it through
 * WxApiManager.
 */
package com.allerel.buyer.manager;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;

class WxPayRequestTask extends AsyncTask<Void, Integer, Boolean> {

    final PayManager payManager;
    final String payInfo;

    WxPayRequestTask(final PayManager payManager, final String payInfo) {
        this.payManager = payManager;
        this.payInfo = payInfo;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        PayReq req = JSON.parseObject(payInfo, PayReq.class);
        // packageValue is overwritten with the fixed "Sign=WXPay", whatever the JSON held.
        req.packageValue = "Sign=WXPay";
        boolean payResult = WxApiManager.getInstance().pay(req);
        if (!payResult) {
            // When the app cannot pay, a null message 1 makes PayManagerHandler call onUnSupport.
            // With no UI callback, nothing is posted and the task returns true.
            if (payManager.wxPayUICallBack != null) {
                // invalid pay
                payManager.payHandler.obtainMessage(1, null).sendToTarget();
                return false;
            }
        }
        return true;
    }
}
