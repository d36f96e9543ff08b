/* Stand-in for the Meiqia customer-service SDK (com.meiqia.core), which no registry serves.
   No chat service is contacted: init and setting the client info only remember their
   arguments (in static fields, readable by tests and by the stand-in MQConversationActivity)
   and answer onSuccess at once, on the caller's thread. */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.core.callback.OnInitCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MQManager {

    /** App key given to the last init, or null. */
    public static volatile String lastAppKey;
    /** Copy of the client info last set, or null. */
    public static volatile Map<String, String> lastClientInfo;

    private static final MQManager INSTANCE = new MQManager();

    private MQManager() {
    }

    /** SDK init: remembers the app key and reports success (the app key stands in for a client id). */
    public static void init(Context context, String appKey, OnInitCallback callback) {
        lastAppKey = appKey;
        if (callback != null) {
            callback.onSuccess(appKey);
        }
    }

    /** The SDK manager. */
    public static MQManager getInstance(Context context) {
        return INSTANCE;
    }

    /** Sets the client info shown to customer service: remembers a copy and reports success. */
    public void setClientInfo(Map<String, String> clientInfo, OnClientInfoCallback callback) {
        lastClientInfo = clientInfo == null ? null
                : Collections.unmodifiableMap(new HashMap<String, String>(clientInfo));
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
