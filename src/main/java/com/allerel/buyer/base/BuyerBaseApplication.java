/*
 * Runs BuyerApplicationImple's setup with this application on process start.
 */
package com.allerel.buyer.base;

import com.base.common.gui.activity.BaseApplicaton;

public class BuyerBaseApplication extends BaseApplicaton {
    private static BuyerApplicationImple applicationImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationImpl = new BuyerApplicationImple();
        applicationImpl.init(this);
    }

    /**
     * Returns the class name; initToken appends this text to the package name to form its cipher
     * key.
     */
    @Override
    public String toString() {
        return this.getClass().getName();
    }
}
