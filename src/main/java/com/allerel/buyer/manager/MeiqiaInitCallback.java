/*
 * Once the Meiqia SDK finishes initialising, builds a customer profile from UserManager's current
 * user and the app channel. It submits the profile through setClientInfo, whose result goes to
 * MeiqiaClientInfoCallback. An initialisation failure is ignored.
 */
package com.allerel.buyer.manager;

import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.AppUtils;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;

import java.util.HashMap;
import java.util.Map;

class MeiqiaInitCallback implements OnInitCallback {

    final UserManager userManager;

    MeiqiaInitCallback(final UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void onSuccess(String clientId) {
        Map<String, String> clientInfo = new HashMap<>();
        // Reads userEntity when the callback fires, so it relies on setUser having assigned it
        // before calling MQManager.init, as UserManager does.
        clientInfo.put("name", userManager.userEntity.getUserName());
        clientInfo.put("avatar", userManager.userEntity.getUserAvatar());
        clientInfo.put("source", AppUtils.getChannel(BaseApplicaton.getInstance()));
        clientInfo.put("shenfen", "城市合伙人");
        clientInfo.put("tel", userManager.userEntity.getPhone());

        MQManager
                .getInstance(BaseApplicaton.getInstance()).setClientInfo(clientInfo,
                new MeiqiaClientInfoCallback(this));
    }

    @Override
    public void onFailure(int code, String message) {

    }
}
