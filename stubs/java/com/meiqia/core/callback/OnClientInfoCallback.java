/* Stand-in for the Meiqia customer-service SDK (com.meiqia.core), which no registry serves:
   callback for MQManager.setClientInfo, as the app implements it. */
package com.meiqia.core.callback;

public interface OnClientInfoCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
