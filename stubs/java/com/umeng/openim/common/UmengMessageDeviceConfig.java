/* Stand-in for the Umeng push SDK's config helper (com.umeng.openim.common), which no registry
   serves: reads the app's manifest <meta-data> values. */
package com.umeng.openim.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class UmengMessageDeviceConfig {

    private UmengMessageDeviceConfig() {
    }

    /** The manifest meta-data value under name, as a string, or null. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Umeng app key (meta-data UMENG_APPKEY). */
    public static String getAppkey(Context context) {
        return getMetaData(context, "UMENG_APPKEY");
    }

    /** IM (Baichuan) app key (meta-data UMENG_BC_APPKEY). */
    public static String getBCAppkey(Context context) {
        return getMetaData(context, "UMENG_BC_APPKEY");
    }

    /** Channel (meta-data UMENG_CHANNEL). */
    public static String getChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }
}
