/*
 * Lazily creates one WeChat API client for the process, registered with the app id read from the
 * WEIXIN_APP_KEY manifest meta-data. The client is used to launch payments and to share web pages
 * to a chat or the timeline. pay and shareWebpage both return false without sending when the
 * installed app's supported API value is below 0x22000001.
 */
package com.allerel.buyer.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.base.common.tools.ToastUtils;
import com.base.framework.AppUtils;
import com.allerel.buyer.R;
import com.allerel.buyer.base.BuyerBaseApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxApiManager {

    private static volatile WxApiManager instance;

    private IWXAPI api;
    private String appId;
    private Context context;

    public static WxApiManager getInstance() {
        if (instance == null) {
            synchronized (WxApiManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two clients. instance is assigned only after init, so
                // other threads never see an uninitialised manager.
                if (instance == null) {
                    WxApiManager manager = new WxApiManager();
                    manager.init(BuyerBaseApplication.getInstance(), AppUtils.getMetaData(BuyerBaseApplication.getInstance(), "WEIXIN_APP_KEY"));
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public IWXAPI getApi() {
        return api;
    }

    public boolean pay(PayReq req) {
        // false makes WxPayRequestTask report the payment as unsupported. true only means the
        // request was handed to the SDK, not that payment succeeded.
        if (api.getWXAppSupportAPI() < 0x22000001) {
            return false;
        }
        api.sendReq(req);
        return true;
    }

    public boolean shareWebpage(String webpageURL, String title, String description, Bitmap thumb, boolean shareToTimeline) {
        if (api.getWXAppSupportAPI() < 0x22000001) {
            ToastUtils.showText("未安装微信。");
            return false;
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageURL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            // Falls back to the launcher icon, using the context saved in init.
            if(thumb==null){
                thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            }
            msg.thumbData = AppUtils.bitmapToBytes(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);

            return true;
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type. For example, "webpage" at 123 ms
        // gives "webpage123", and a null type gives just "123".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
