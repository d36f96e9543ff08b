/*
 * Static helpers that read package, device and storage details, most of them caching the first
 * result in a static field so later calls skip the system query. The cached getters share one
 * pattern: return the field if it is set, otherwise query, put a fallback in place of null, and
 * store the result. Lookups that fail and have no fallback leave the field unset, so the next call
 * tries again. getChannel builds on getVersionName, and getDirectory on getStorageDir, which also
 * records in usingExternalStorage which storage it picked.
 */
package com.base.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 应用程序辅助工具；获取应用程序信息的一些基本功能
 */
public class AppUtils {

    /**
     * 判定应用程序是否为可调试版本
     * @param context
     * @return
     */
    public static boolean isDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();

        // Bit test on the application flags; true for packages marked debuggable.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 是否使用外部存储
     */
    public static boolean usingExternalStorage;

    /**
     * 获取应用程序的存储路径
     * @param context
     * @return
     */
    public static String getStorageDir(Context context) {
        String storagePath = null;

        // Each call checks the mount state again and overwrites usingExternalStorage, so the flag
        // reflects the latest call.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            usingExternalStorage = true;
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
        }else{
            usingExternalStorage = false;
            storagePath = context.getFilesDir().getAbsolutePath() + "/";
        }

        // The external path is built without a trailing slash and the internal one with one; this
        // step leaves both ending in a single slash.
        if (!storagePath.endsWith("/")) {
            storagePath += "/";
        }
        File file = new File(storagePath);
        // The path is returned whether or not mkdirs succeeds.
        if (!file.exists()) {
            file.mkdirs();
        }

        return storagePath;
    }

    /**
     * 根据项目获取存储路径
     * @param context
     * @param projectCode
     * @return
     */
    public static String getDirectory(Context context, String projectCode) {
        // The added slash doubles the separator, e.g. "/x/pkg/" + "/" + "p1" + "/"; File collapses
        // repeated and trailing separators, so getPath() returns "/x/pkg/p1".
        File file = new File(AppUtils.getStorageDir(context) + "/"
                + projectCode + "/");
        if (!file.exists()) {
            // mkdir creates only the last level; its parent comes from getStorageDir.
            file.mkdir();
        }

        return file.getPath();
    }

    private static String imsi;
    /**
     * Gets imsi.
     *
     * @param context the context
     * @return the imsi
     */
    public static String getImsi(Context context) {
        String value;
        // An empty cached value counts as unset and is queried again.
        if (imsi != null && !imsi.equals("")) {
            value = imsi;
        }else{
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
            if (imsi == null) {
                // Without the permission, or when no subscriber id is returned, the marker
                // "IMSI_NULL" is cached, and since it is not empty it is returned from then on.
                imsi = "IMSI_NULL";
            }
            value = imsi;
        }
        return value;
    }



    /**
     * self cached phoneNumber
     */
    private static String phoneNumber;

    /**
     * Gets phone number.
     *
     * @param context the context
     * @return the phone number
     */
    public static String getPhoneNumber(Context context) {
        String value;
        // Unlike getImsi, a cached empty string counts as set, so a missing number is never
        // queried again.
        if (phoneNumber != null) {
            value = phoneNumber;
        }else{
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                phoneNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            }
            if (phoneNumber == null) {
                phoneNumber = "";
            }
            value = phoneNumber;
        }
        return value;
    }

    /**
     * self cached channel
     */
    private static String channel;

    /**
     * 获取渠道
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        String value;
        if (channel != null) {
            value = channel;
        }else{
            // The cached value is built even when the lookup fails, for example "version V1.0
            // channel null"; without meta-data (metaData null) the channel part stays empty.
            channel = "version " + getVersionName(context) + " channel ";
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    channel += applicationInfo.metaData.getString("UMENG_CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            value = channel;
        }
        return value;
    }

    /**
     * self cached versionName
     */
    private static volatile String versionName;

    /**
     * 获取版本名称
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        String value;
        if (versionName != null) {
            value = versionName;
        }else{
            try {
                // On lookup failure the field stays null and the next call retries; a null
                // versionName from the package would give "Vnull".
                versionName = "V"
                        + context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            value = versionName;
        }
        return value;
    }

    /**
     * self cached versionCode
     */
    private static volatile int versionCode = -1;

    /**
     * get the versionCode.
     *
     * @param context the context
     * @return the versionCode
     */
    public static int getVersionCode(Context context) {
        int value;
        // -1 marks the value as unset and is also returned when the lookup fails; needUpDate then
        // treats any server version of 0 or more as newer.
        if (versionCode > -1) {
            value = versionCode;
        }else{
            try {
                versionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            value = versionCode;
        }
        return value;
    }

    /**
     * self cached osVersion
     */
    private static String osVersion;

    /**
     * Gets the version of the OS.
     *
     */
    public static String getOsVersion() {
        String value;
        if (osVersion != null) {
            value = osVersion;
        }else if (Build.VERSION.RELEASE != null) {
            osVersion = "Android " + Build.VERSION.RELEASE;

            value = osVersion;
        }else{
            value = "";
        }
        return value;
    }


    /**
     * self cached deviceId
     */
    private static String deviceId;

    /**
     * 获取了设备码<br>
     * 此API对应的权限为:android.permission.READ_PHONE_STATE,需要在
     * AndroidManifest.xml文件中配置
     */
    public static String getDeviceId(Context context) {
        String value;
        if (deviceId != null) {
            value = deviceId;
        }else{
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }

            // Without the permission, or when no id is returned, the empty string is cached, so
            // the query is not repeated.
            if (deviceId == null) {
                deviceId = "";
            }
            value = deviceId;
        }
        return value;
    }

    /**
     * Bitmap转成Byte[]
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored; compress must run before recycle(),
        // which frees the pixel data.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Returns null when the package lookup fails or when the key is absent or not a string.
     */
    public static String getMetaData(Context context,String tagName){
        String value = null;

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the value then stays null.
            if(applicationInfo != null && applicationInfo.metaData != null){
                value = applicationInfo.metaData.getString(tagName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }
}
