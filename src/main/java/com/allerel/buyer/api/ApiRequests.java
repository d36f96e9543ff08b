/*
 * Fires GET requests with no parameters against fixed or caller-given addresses, using the
 * application instance as context and handing the reply to the given callback.
 */
package com.allerel.buyer.api;

import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.NetUtils;

public class ApiRequests {
	
	public static void sendUserIndex(LoginRedirectCallback callback){
		NetUtils.newGetter(BaseApplicaton.getInstance()).send(ApiEndpoints.dsmUserIndexUrl, callback);
	}
	
	public static void sendUserDataIndex(LoginRedirectCallback callback){
		NetUtils.newGetter(BaseApplicaton.getInstance()).send(ApiEndpoints.dsmUserDataIndexUrl, callback);
	}
	
	public static void sendTo(String url, LoginRedirectCallback callback){
		NetUtils.newGetter(BaseApplicaton.getInstance()).send(url, callback);
	}
}
