/*
 * Holds one shared agent and the application context, and init checks the Umeng message key and
 * the BC appkey before starting Umeng push registration, launch-log tracking and the Alibaba IM
 * SDK. Each getter reads a value from MessageSharedPrefs and falls back to
 * UmengMessageDeviceConfig when the stored value is null or empty. getInstance must run with a
 * context first, because init and every getter use the static context it sets.
 */
package com.umeng.openim;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.wxlib.util.SysUtil;
import com.umeng.openim.common.Log;
import com.umeng.openim.common.UmengMessageDeviceConfig;

public class OpenIMAgent {

    private static final String TAG = OpenIMAgent.class.getSimpleName();
    private static OpenIMAgent     sInstance;
    private static Context         mContext;

    private OpenIMAgent() {
    }

    public synchronized static OpenIMAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OpenIMAgent();
            // Only the first caller's context is kept, as its application context; later calls
            // with another context return the same instance and do not change it.
            mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /**
     * 友盟消息推送和阿里IM SDK的初始化
     *
     */
    public void init() {

        // Both calls return this same instance, so the keys come from the getters below.
        String messageAppkey = OpenIMAgent.getInstance(mContext).getMessageAppkey();
        String messageBCAppkey = OpenIMAgent.getInstance(mContext).getMessageBCAppkey();
        // Each failure shows a toast and returns, leaving both SDKs uninitialized; an empty
        // message key goes on to the length check, which refuses it.
        if (null == messageAppkey) {
            Toast.makeText(mContext, "友盟key为空，请正确填写友盟key", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(messageBCAppkey)) {
            Toast.makeText(mContext, "appkey为空，请正确填写appkey", Toast.LENGTH_LONG).show();
        } else if (messageAppkey.length() <= messageBCAppkey.length()) {
            // 发现项目中的部分同学可能对友盟key 和 appkey 有概念，为了区分两个概念在这里给出提示，有助于方便大家正确使用。
            Toast.makeText(mContext, "请填写正确的友盟key和appkey", Toast.LENGTH_LONG).show();
        } else {
            SysUtil.setApplication(mContext);
            // In the TCMS service process init stops right after setting the application, so push
            // registration and IM init run only in other processes.
            if (SysUtil.isTCMSServiceProcess(mContext)) {
                return;
            }
            onAppStart();
            // The cast relies on mContext being the Application returned by getApplicationContext
            // in getInstance.
            YWAPI.init((Application) mContext, messageBCAppkey);
        }

    }

    public void onAppStart() {
        // 注册应用到友盟消息推送
        UmengRegistrar.checkRegisteredToUmeng(mContext);

        // 发送应用启动日志
        if (MessageSharedPrefs.getInstance(mContext).getAppLaunchLogSendPolicy() == 1) {
            Log.d(TAG, "launch_policy=1, skip sending app launch info.");
        } else {
            // With any policy other than 1, launch tracking runs at most once per day, as far as
            // hasAppLaunchLogSentToday reports it.
            final boolean isTodayLogSent = MessageSharedPrefs.getInstance(mContext).hasAppLaunchLogSentToday();
            if (!isTodayLogSent) {
                UTrack.getInstance(mContext).trackAppLaunch(10 * 1000L);
            }
        }
    }

    /**
     * Get App Message Secret.
     */
    public String getMessageSecret() {
        // A stored secret takes precedence, and the metadata value "UMENG_MESSAGE_SECRET" is read
        // only when it is null or empty.
        String secret = MessageSharedPrefs.getInstance(mContext).getMessageAppSecret();
        if (TextUtils.isEmpty(secret)) {
            secret = UmengMessageDeviceConfig.getMetaData(mContext, "UMENG_MESSAGE_SECRET");
        }
        return secret;
    }

    /**
     * Get App Message key.
     */
    public String getMessageAppkey() {
        String key = MessageSharedPrefs.getInstance(mContext).getMessageAppKey();
        if (TextUtils.isEmpty(key)) {
            key = UmengMessageDeviceConfig.getAppkey(mContext);
        }
        return key;
    }

    /**
     * Get App BC key.
     */
    public String getMessageBCAppkey() {
        String key = MessageSharedPrefs.getInstance(mContext).getMessageBCAppKey();
        if (TextUtils.isEmpty(key)) {
            key = UmengMessageDeviceConfig.getBCAppkey(mContext);
        }
        return key;
    }

    /**
     * The channel follows the same rule: a stored non-empty value wins over the device config.
     */
    public String getMessageChannel() {
        String channel = MessageSharedPrefs.getInstance(mContext).getMessageChannel();
        if (TextUtils.isEmpty(channel)) {
            channel = UmengMessageDeviceConfig.getChannel(mContext);
        }
        return channel;
    }
}
