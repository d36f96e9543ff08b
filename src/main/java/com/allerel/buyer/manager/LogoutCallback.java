/*
 * Handles a successful logout response. It hides the loading dialog, clears the stored session and
 * the saved password, then opens the login screen.
 */
package com.allerel.buyer.manager;

import android.content.Intent;

import com.base.common.CodeTimeStore;
import com.base.framework.net.ObjectContainer;
import com.allerel.buyer.LoginActivity;
import com.allerel.buyer.api.FragmentRequestCallback;
import com.allerel.buyer.base.BuyerBaseActivity;

class LogoutCallback extends FragmentRequestCallback {

    final UserManager userManager;
    final BuyerBaseActivity act;

    LogoutCallback(final UserManager userManager, final BuyerBaseActivity act, boolean isShowProgress, Class dataClass, boolean isList, BuyerBaseActivity activity) {
        super(act, isShowProgress, dataClass, isList);
        this.userManager = userManager;
        // act comes from the last constructor argument, not the one passed to super.
        // UserManager.logout passes the same activity for both.
        this.act = activity;
    }

    @Override
    protected void onSuccess(ObjectContainer container) {
        act.dismissLoadingDialog();

        BuyerBaseActivity.clearSession();

        CodeTimeStore.getInstance().setUserPassword("");
        act.startActivity(new Intent(act, LoginActivity.class));
    }
}
