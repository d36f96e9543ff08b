package com.allerel.buyer.manager;

import com.base.framework.log.LoggerImpl;
import com.meiqia.core.d.c;

class MeiqiaClientInfoCallback implements c {
    final MeiqiaInitCallback initCallback;

    MeiqiaClientInfoCallback(final MeiqiaInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onFailure(int i, String s) {
        LoggerImpl.getInstance().debug("MQManager", "setClientInfo onFailure");
    }

    @Override
    public void onSuccess() {
        LoggerImpl.getInstance().debug("MQManager", "setClientInfo onSuccess");
    }
}
