/* Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry serves. No push
   service is contacted: init is only remembered. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** True once init has been called. */
    public static volatile boolean initialized;

    private JPushInterface() {
    }

    /**
     * Empty here; the real SDK switches its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        initialized = true;
    }
}
