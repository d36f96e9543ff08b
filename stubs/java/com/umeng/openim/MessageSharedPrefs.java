/* Stand-in for the Umeng push SDK's settings store (com.umeng.openim, used unqualified by
   OpenIMAgent), which no registry serves: values kept in the app's SharedPreferences. */
package com.umeng.openim;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageSharedPrefs {

    private static MessageSharedPrefs instance;
    private final SharedPreferences prefs;

    private MessageSharedPrefs(Context context) {
        prefs = context.getSharedPreferences("umeng_message_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized MessageSharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSharedPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /** 1 = do not send the app launch log. */
    public int getAppLaunchLogSendPolicy() {
        return prefs.getInt("launch_policy", 0);
    }

    public boolean hasAppLaunchLogSentToday() {
        return today().equals(prefs.getString("launch_log_sent_day", null));
    }

    void setAppLaunchLogSentToday() {
        prefs.edit().putString("launch_log_sent_day", today()).apply();
    }

    public String getMessageAppSecret() {
        return prefs.getString("message_app_secret", null);
    }

    public String getMessageAppKey() {
        return prefs.getString("message_app_key", null);
    }

    public String getMessageBCAppKey() {
        return prefs.getString("message_bc_app_key", null);
    }

    public String getMessageChannel() {
        return prefs.getString("message_channel", null);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
