/*
 * Receives the result of uploading the customer profile to the Meiqia service and only writes a
 * debug line tagged "MQManager"; the failure code and message are not logged.
 */
package com.allerel.buyer.manager;

import com.base.framework.log.LoggerImpl;
import com.meiqia.core.callback.OnClientInfoCallback;

class MeiqiaClientInfoCallback implements OnClientInfoCallback {
    final MeiqiaInitCallback initCallback;

    MeiqiaClientInfoCallback(final MeiqiaInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onFailure(int code, String message) {
        LoggerImpl.getInstance().debug("MQManager", "setClientInfo onFailure");
    }

    @Override
    public void onSuccess() {
        LoggerImpl.getInstance().debug("MQManager", "setClientInfo onSuccess");
    }
}
