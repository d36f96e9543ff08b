/* Stand-in for the Umeng push SDK's logger (com.umeng.openim.common), which no registry serves:
   logs through android.util.Log. */
package com.umeng.openim.common;

public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
