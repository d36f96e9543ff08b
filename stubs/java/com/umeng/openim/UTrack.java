/* Stand-in for the Umeng push SDK's tracker (com.umeng.openim, used unqualified by OpenIMAgent),
   which no registry serves. Nothing is sent: trackAppLaunch only notes in MessageSharedPrefs that
   today's launch log is done. */
package com.umeng.openim;

import android.content.Context;

public class UTrack {

    private static UTrack instance;
    private final Context context;

    private UTrack(Context context) {
        this.context = context;
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack(context.getApplicationContext());
        }
        return instance;
    }

    /** The delay (ms) is ignored, as nothing is sent. */
    public void trackAppLaunch(long delayMillis) {
        MessageSharedPrefs.getInstance(context).setAppLaunchLogSentToday();
    }
}
