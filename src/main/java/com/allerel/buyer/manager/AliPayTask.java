/*
 * Runs an Alipay payment off the main thread. doInBackground makes the SDK's blocking pay call
 * with the order string and wraps the raw result in PayAliResult. On status "9000" it calls the
 * database-update callback while still on the worker thread. It then posts the result to
 * PayManager's handler as message 0.
 */
package com.allerel.buyer.manager;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.allerel.buyer.bean.PayAliResult;

class AliPayTask extends AsyncTask<Void, Integer, Boolean> {
    final PayManager payManager;
    final Activity activity;
    final  String payInfo;
    AliPayTask(PayManager payManager, Activity activity, String payInfo) {
        this.payManager = payManager;
        this.activity = activity;
        this.payInfo = payInfo;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(payInfo, true);

        PayAliResult payResult = new PayAliResult(result);

        if (payManager.aliPayCallBack != null) {
            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                // onUpdateDataBase runs on the worker thread and finishes before the handler
                // message is posted, so the update is done before any success UI callback.
                payManager.aliPayCallBack.onUpdateDataBase();
            }
        }
        // Message 0 is the Alipay branch of PayManagerHandler, which reports success or failure.
        // It is posted even when no callback is set or the status is not 9000.
        payManager.payHandler.obtainMessage(0, payResult).sendToTarget();
        return true;
    }
}
