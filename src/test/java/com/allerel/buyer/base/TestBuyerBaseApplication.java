package com.allerel.buyer.base;

import android.preference.PreferenceManager;

import com.allerel.buyer.Ui;

/**
 * Robolectric's test application: stores the API and web addresses (the setting the hidden login
 * entry writes) before the real application starts; it names itself as the real application.
 */
public class TestBuyerBaseApplication extends BuyerBaseApplication {
    @Override
    public void onCreate() {
        // commit() writes synchronously, so both addresses are stored before super.onCreate()
        // runs.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("url_address", Ui.server().apiUrl()).putString("url_web", Ui.server().webUrl()).commit();
        super.onCreate();
    }

    @Override
    public String toString() {
        return BuyerBaseApplication.class.getName();
    }
}
