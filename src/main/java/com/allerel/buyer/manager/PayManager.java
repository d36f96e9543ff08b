/*
 * Process-wide hub for payment results from the Alipay and WeChat SDKs. Background tasks post
 * outcomes to payHandler: message 0 carries a PayAliResult, and message 1 carries a WeChat
 * response or null. The handler turns these into calls on the registered UI callbacks plus stats
 * events. WeChat SDK responses enter through getWxPayActivityCallBack. Its handler either reports
 * cancel or failure directly, or starts a task that ends in message 1.
 */
package com.allerel.buyer.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.base.common.StatsManager;
import com.allerel.buyer.bean.PayAliResult;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.lang.ref.WeakReference;

public class PayManager {

    private static PayManager instance;
    WxPayUICallBack wxPayUICallBack;
    private WxPayActivityCallBack wxPayActivityCallBack = new WxPayCallbackHandler(this);

    AliPayCallBack aliPayCallBack;

    /**
     * Created when the PayManager is constructed, so the Handler binds to the Looper of the thread
     * that first calls getInstance, and handleMessage runs on that thread.
     */
    PayManagerHandler payHandler = new PayManagerHandler(this);

    protected static class PayManagerHandler extends Handler {

        private PayManager payManager;
        private WeakReference<PayManager> mWeakReference;

        public PayManagerHandler(PayManager payManager) {
            mWeakReference = new WeakReference<PayManager>(payManager);
            // handleMessage uses only this strong field, taken once from the weak reference at
            // construction.
            this.payManager = mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (payManager.wxPayUICallBack != null) {
                        PayResp resp = (PayResp) msg.obj;
                        // A null obj comes from WxPayRequestTask when the installed WeChat app's
                        // supported API level is too low, so it is reported as unsupported.
                        if (resp == null) {
                            payManager.wxPayUICallBack.onUnSupport();
                        } else {
                            payManager.wxPayUICallBack.onPaySuccess();
                            StatsManager.getInstance().recordEvent("payByWx_success");
                        }
                    }
                    break;
                case 0:
                    PayAliResult payResult = (PayAliResult) msg.obj;
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (payManager.aliPayCallBack != null) {
                            payManager.aliPayCallBack.onPaySuccess();
                        }
                        StatsManager.getInstance().recordEvent("payByAli_success");
                    } else {
                        if (payManager.aliPayCallBack != null) {
                            payManager.aliPayCallBack.onPayFailed(payResult.getMemo());
                        }
                        StatsManager.getInstance().recordEvent("payByAli_failed");
                    }
                    break;
            }
        }
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    public WxPayActivityCallBack getWxPayActivityCallBack() {
        return wxPayActivityCallBack;
    }

    public interface WxPayActivityCallBack {

        void onPayCallback(BaseResp resp);
    }

    public interface WxPayUICallBack {

        void onUpdateDataBase();

        void onPaySuccess();

        void onPayFailed(String message);

        void onPayCanceled();

        void onUnSupport();
    }

    public interface AliPayCallBack {

        void onUpdateDataBase();

        void onPaySuccess();

        void onPayFailed(String message);
    }

}
