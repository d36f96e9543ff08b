/* Stand-in for the Meiqia customer-service SDK (com.meiqia.core), which no registry serves.
   No chat service is contacted: init and setting the client info only remember their
   arguments (in static fields, readable by tests and by the stand-in MQConversationActivity)
   and answer onSuccess at once, on the caller's thread. */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.d.c;
import com.meiqia.core.d.m;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class a_2 {

    /** App key given to the last init, or null. */
    public static volatile String lastAppKey;
    /** Copy of the client info last set, or null. */
    public static volatile Map<String, String> lastClientInfo;

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    /** SDK init: remembers the app key and reports success (the app key stands in for a client id). */
    public static void a(Context context, String appKey, m callback) {
        lastAppKey = appKey;
        if (callback != null) {
            callback.onSuccess(appKey);
        }
    }

    /** The SDK manager. */
    public static a_2 a(Context context) {
        return INSTANCE;
    }

    /** Sets the client info shown to customer service: remembers a copy and reports success. */
    public void a(Map<String, String> clientInfo, c callback) {
        lastClientInfo = clientInfo == null ? null
                : Collections.unmodifiableMap(new HashMap<String, String>(clientInfo));
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
