package com.allerel.buyer.base;

import android.preference.PreferenceManager;

/**
 * Robolectric's test application: stores the API and web addresses (the setting the hidden login
 * entry writes) before the real application starts; it names itself as the real application.
 */
public class TestBuyerBaseApplication extends BuyerBaseApplication {
    public static String apiUrl = "http://127.0.0.1:9";

    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("url_address", apiUrl).putString("url_web", apiUrl + "/web").commit();
        super.onCreate();
    }

    @Override
    public String toString() {
        return BuyerBaseApplication.class.getName();
    }
}
