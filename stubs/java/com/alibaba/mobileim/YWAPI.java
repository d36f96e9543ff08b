/* Stand-in for the Alibaba IM (OpenIM / Wangxin) SDK (com.alibaba.mobileim), which no registry
   serves. No IM service is contacted: init only remembers the app key. */
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

    /** App key given to the last init, or null. */
    public static volatile String initAppKey;

    private YWAPI() {
    }

    public static void init(Application application, String appKey) {
        initAppKey = appKey;
    }
}
