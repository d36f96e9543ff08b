/*
 * After a successful WeChat payment, runs the UI callback's database update on a background
 * thread. It then posts the response as message 1, so PayManagerHandler reports success on the
 * handler's thread.
 */
package com.allerel.buyer.manager;

import android.os.AsyncTask;

import com.tencent.mm.sdk.modelbase.BaseResp;

class WxPayDbUpdateTask extends AsyncTask<Void, Integer, Boolean> {

    final WxPayCallbackHandler callbackHandler;
    final BaseResp resp;

    WxPayDbUpdateTask(final WxPayCallbackHandler callbackHandler, final BaseResp resp) {
        this.callbackHandler = callbackHandler;
        this.resp = resp;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (callbackHandler.payManager.wxPayUICallBack != null) {
            callbackHandler.payManager.wxPayUICallBack.onUpdateDataBase();
        }
        // Posted after the update returns, so onPaySuccess follows onUpdateDataBase. It is sent
        // even when no UI callback is set.
        callbackHandler.payManager.payHandler.obtainMessage(1, resp).sendToTarget();
        return true;
    }
}
