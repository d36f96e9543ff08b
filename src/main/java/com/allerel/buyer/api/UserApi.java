/*
 * Builds and sends the account requests: login, password recovery by SMS code, and registration.
 * Each call hashes any password with MD5 before sending, uses the application instance as context
 * and hands the reply to the caller's LoginRedirectCallback. Bodies are encoded three ways: a
 * URL-encoded form for login, a parameter string from a JSON object for the password change, and a
 * JSON document of UserEntity for registration.
 */
package com.allerel.buyer.api;

import com.alibaba.fastjson.JSON;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.CommonUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.allerel.buyer.bean.UserEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserApi {

	/**
	 * 登录
	 */
	public static void login(String username, String password,
			LoginRedirectCallback callback) {

		UserEntity user = new UserEntity();
		user.setPhone(username);
		// The hash, not the plain password, is what reaches the server.
		String md5 = CommonUtils.md5(password);
		user.setUserPassword(md5);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", user.getPhone()));
		params.add(new BasicNameValuePair("password", md5));

		// Joins the pairs as name=value separated by &, encoded in UTF-8.
		String formBody = URLEncodedUtils.format(params, "UTF-8");
		NetUtils.newPoster(BaseApplicaton.getInstance())
				.setStringEntity(formBody)
				.send(ApiEndpoints.loginUrl, callback);
	}

	public static void sendFindPwdCode(String phone,
			LoginRedirectCallback callback) {
		NetUtils.newGetter(BaseApplicaton.getInstance())
				.addQueryStringParameter("userName", phone)
				.send(ApiEndpoints.sendCodeUrl, callback);
	}
	
	public static void validateFindPwdCode(String phone, String token, String code, LoginRedirectCallback callback){
		// Sends phone, code and token as query parameters of a GET.
		NetUtils.newGetter(BaseApplicaton.getInstance()).addQueryStringParameter("userName", phone)
		.addQueryStringParameter("code", code).addQueryStringParameter("token", token).send(ApiEndpoints.validateCodeUrl, callback);
	}
	
	public static void modifyPassword(String phone, String password, String token, String code, LoginRedirectCallback callback){
		String md5 = CommonUtils.md5(password);
		JsonObject params = new JsonObject();
		params.addProperty("userName", phone);
		params.addProperty("code", code);
		params.addProperty("token", token);
		params.addProperty("password", md5);
		// The JSON object is flattened into a parameter string rather than sent as JSON.
		String formBody = JsonUtils.toUrlParams(params);
		NetUtils.newPoster(BaseApplicaton.getInstance())
				.setStringEntity(formBody)
				.send(ApiEndpoints.modifyPwdUrl, callback);
	}
	
	/**
	 * 注册 发送验证短信
	 */
	public static void sendWebPhoneCode(String phone, LoginRedirectCallback callback){
		NetUtils.newGetter(BaseApplicaton.getInstance()).addQueryStringParameter("phone", phone).send(ApiEndpoints.sendWebPhoneCodeUrl,
				callback);
	}

	/**
	 * 注册
	 */
	public static void register(String phone, String userName,
			String password, String code, int autoSendCoupon, LoginRedirectCallback callback) {
		UserEntity user = new UserEntity();
		user.setPhone(phone);
		user.setUserName(userName);
		user.setCode(code);
		// autoSendCoupon travels as part of the serialized user, along with the hashed password.
		user.setAutoSendCoupon(autoSendCoupon);
		String md5 = CommonUtils.md5(password);
		user.setUserPassword(md5);
		// The body is the JSON form of the entity built above, not a form encoding.
		NetUtils.newPoster(BaseApplicaton.getInstance())
				.setStringEntity(JSON.toJSONString(user))
				.send(ApiEndpoints.registerUrl, callback);
	}

}
