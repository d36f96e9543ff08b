/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.allerel.buyer;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.allerel.buyer.permission.JPUSH_MESSAGE";
    }
}
