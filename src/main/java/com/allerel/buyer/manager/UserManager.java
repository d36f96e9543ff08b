/*
 * Holds the logged-in user for the process. setUser stores the entity, copies its id, password and
 * phone into CodeTimeStore, then initialises the Meiqia SDK, whose callback uploads this user's
 * profile. logout sends a request to the logout endpoint and hands the response to LogoutCallback.
 */
package com.allerel.buyer.manager;

import com.base.common.CodeTimeStore;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.NetUtils;
import com.meiqia.core.MQManager;
import com.allerel.buyer.api.ApiEndpoints;
import com.allerel.buyer.base.BuyerBaseActivity;
import com.allerel.buyer.bean.UserEntity;

public class UserManager {

    private static UserManager instance;

    String meiqiaAppKey = "YOUR_MEIQIA_APP_KEY";
    UserEntity userEntity;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void setUser(UserEntity user) {
        this.userEntity = user;
        // user must be non-null here. The id is stored as its string form; for example, an id of
        // 42 is stored as "42".
        CodeTimeStore.getInstance().setUserId(String.valueOf(userEntity.getUserId()));
        CodeTimeStore.getInstance().setUserPassword(userEntity.getUserPassword());

        CodeTimeStore.getInstance().setPhone(userEntity.getPhone());
        //美洽客服平台初始化
        MQManager.init(BaseApplicaton.getInstance(), meiqiaAppKey, new MeiqiaInitCallback(this));
    }

    public void logout(BuyerBaseActivity activity) {
        NetUtils.newGetter(activity).send(ApiEndpoints.logoutUrl, new LogoutCallback(this, activity, true, null, false, activity));
    }
}
