/*
 * Keeps the running Application in a static field from onCreate on, so getInstance returns null
 * before that.
 */
package com.base.common.gui.activity;

import android.app.Application;

public class BaseApplicaton extends Application {
    private static BaseApplicaton instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplicaton getInstance() {
        return instance;
    }
}
