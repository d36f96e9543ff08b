/*
 * Picks the API and web base addresses. A saved preference wins if it is non-empty and contains
 * "http"; otherwise a debuggable build gets the staging address. A release build, or any exception
 * while reading, falls back to the production address.
 */
package com.allerel.buyer.api;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.AppUtils;

public class UrlConfig {

	public static String getApiUrl() {
		String saveUrl = null;
		try {
			saveUrl = PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getInstance()).getString("url_address", null);
			if (!TextUtils.isEmpty(saveUrl) && saveUrl.contains("http")) {
				return saveUrl;
			} else if (AppUtils.isDebuggable(BaseApplicaton.getInstance())) {
				return "http://test.app.staging.example";
			}
		} catch (Exception e) {
			// Swallowed so that a failed read still returns the production address below.
			e.printStackTrace();
		}

		return "https://api.shop.example";
	}

	public static String getWebUrl() {
		String saveUrl = null;
		try {
			saveUrl = PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getInstance()).getString("url_web", null);
			if (!TextUtils.isEmpty(saveUrl) && saveUrl.contains("http")) {
				return saveUrl;
			} else if (AppUtils.isDebuggable(BaseApplicaton.getInstance())) {
				return "http://wap.staging.example/#";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "http://wap.shop.example/#";
	}
}
