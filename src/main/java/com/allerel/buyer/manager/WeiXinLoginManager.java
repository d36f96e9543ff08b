/*
 * Routes WeChat login authorisation responses. A nonzero errCode shows a toast, with specific text
 * for -2 and -4 and a generic one otherwise. Success is passed to the single registered static
 * callback.
 */
package com.allerel.buyer.manager;

import com.base.common.tools.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WeiXinLoginManager {

    public static void handleAuthResp(SendAuth.Resp resp) {

        if (resp.errCode != 0) {
            String tip = "授权失败！";
            if (resp.errCode == -2) {
                tip = "用户取消授权";
            } else if (resp.errCode == -4) {
                tip = "用户拒绝授权";
            }
            ToastUtils.showText(tip);
        } else {
            // With no callback registered, a successful authorisation is dropped. setLoginCallBack
            // replaces any earlier callback.
            if (loginCallBack != null) {
                loginCallBack.onLoginCallback(resp);
            }
        }
    }

    public interface WxLoginActivityCallBack {

        void onLoginCallback(SendAuth.Resp resp);
    }

    private static WxLoginActivityCallBack loginCallBack;

    public static void setLoginCallBack(WxLoginActivityCallBack callBack) {
        loginCallBack = callBack;
    }
}
