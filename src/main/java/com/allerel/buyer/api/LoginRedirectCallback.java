/*
 * Handles an expired session by showing the server message, closing every open activity and
 * opening the login screen; other request outcomes are left to the parent callback.
 */
package com.allerel.buyer.api;

import android.app.Activity;
import android.content.Intent;

import com.base.common.AbsNetRequestCallback;
import com.base.framework.gui.activity.BaseActivity;
import com.base.common.tools.ToastUtils;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.buyer.LoginActivity;

public abstract class LoginRedirectCallback<T extends AbstractBaseObj> extends
		AbsNetRequestCallback {

	@Override
	protected void onSessionFail(String errInfo) {
		super.onSessionFail(errInfo);
		ToastUtils.showText(errInfo);
		toLogin();
	}

	public static void toLogin() {
		// Taken before finishAll so that a context remains to launch from.
		Activity act = BaseActivity.getTopActivity();
		BaseActivity.finishAll();
		Intent intent = new Intent(act, LoginActivity.class);
		act.startActivity(intent);
	}
}
