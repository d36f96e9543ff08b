/* Stand-in for the Alibaba IM SDK's helper (com.alibaba.wxlib.util), which no registry serves:
   keeps the application context and tells whether this is the IM SDK's own service process. */
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class SysUtil {

    private static volatile Context application;

    private SysUtil() {
    }

    public static void setApplication(Context context) {
        application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True in a process whose name mentions "tcms" (the IM SDK's own service process). */
    public static boolean isTCMSServiceProcess(Context context) {
        String name = processName(context);
        return name != null && name.toLowerCase().contains("tcms");
    }

    private static String processName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return null;
    }
}
