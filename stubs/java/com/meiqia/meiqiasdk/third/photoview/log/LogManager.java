/* Stand-in for the Meiqia SDK's copy of a photo-view logger (com.meiqia.meiqiasdk.third.photoview.log),
   which no registry serves: logs through android.util.Log. */
package com.meiqia.meiqiasdk.third.photoview.log;

import android.util.Log;

public class LogManager {

    private static final LogManager LOGGER = new LogManager();

    private LogManager() {
    }

    public static LogManager getLogger() {
        return LOGGER;
    }

    public int log(String tag, String msg) {
        return Log.d(tag, msg);
    }
}
