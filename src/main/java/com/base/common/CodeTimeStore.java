/*
 * Lazily created singleton that keeps the session id, user id, password, phone and last
 * verification-code send time in the private "code_time_store" preferences file. A context must
 * first be supplied through setApplication or init, because every getter and setter opens the
 * preferences through it; each setter commits synchronously.
 */
package com.base.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号及验证码时间的本地存储（SharedPreferences）
 */
public class CodeTimeStore {
    private static CodeTimeStore instance;
    private Context context;

    public static CodeTimeStore getInstance() {
        if (instance == null) {
            instance = new CodeTimeStore();
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.context = application;
    }

    public void init(Context context) {
        // init keeps a context that is already set and stores the application context, whereas
        // setApplication always overwrites.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("code_time_store", Context.MODE_PRIVATE);
    }

    /**
     * 数据库按用户区分，返回当前用户id
     */
    public String getDbDir() {
        // Reads the same userId key as getUserId but returns null instead of an empty string when
        // nothing is stored.
        return prefs().getString("userId", null);
    }

    public String getSessionId() {
        return prefs().getString("sessionId", "");
    }

    public void setSessionId(String sessionId) {
        prefs().edit().putString("sessionId", sessionId).commit();
    }

    public String getPersistKey() {
        return prefs().getString("persistKey", "");
    }

    public String getUserId() {
        return prefs().getString("userId", "");
    }

    public void setUserId(String userId) {
        prefs().edit().putString("userId", userId).commit();
    }

    public String getPassword() {
        return prefs().getString("password", "");
    }

    /**
     * null（未提供密码）时保留原密码，空字符串清除
     */
    public void setUserPassword(String password) {
        if (password != null) {
            prefs().edit().putString("password", password).commit();
        }
    }

    public String getPhone() {
        return prefs().getString("phone", "");
    }

    public void setPhone(String phone) {
        prefs().edit().putString("phone", phone).commit();
    }

    public long getLastCodeTime() {
        return prefs().getLong("lastCodeTime", 0);
    }

    public void setLastCodeTime(long time) {
        prefs().edit().putLong("lastCodeTime", time).commit();
    }

    /**
     * 距离可再次获取验证码的剩余秒数（发送后60秒）
     */
    public long getRemainingTime() {
        // Elapsed seconds are truncated: a send 15.9 s ago gives 60 - 15 = 45. The value reaches
        // zero after 60 s and goes negative afterwards, and it is far below zero when no time was
        // ever stored.
        return 60 - (System.currentTimeMillis() - getLastCodeTime()) / 1000;
    }
}
