/* Stand-in for the Meiqia customer-service SDK (com.meiqia.core), which no registry serves:
   callback for MQManager.init (SDK init), as the app implements it. */
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
