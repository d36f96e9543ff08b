/*
 * Keeps an access token fresh. It reads the raw token and its absolute expiry from default shared
 * preferences, passes the token through the GetTokeComplete callback into NetUtils, and sets a
 * Timer to recheck a minute before expiry. When the cache is stale or a refresh is due, a Handler
 * message makes requestToken fetch a token online, store it and reschedule. All of this state
 * lives in one singleton that the first getInstance call sets up.
 */
package com.base.common.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.AbsNetRequestCallback;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取Token的帮助类
 * <p>
 * 1.访问token方法封装 2.token获取及容错方法封装
 */
public class TokenHelper {

	private static TokenHelper instance;
	GetTokeComplete callback;
	Context context;
	private Timer timer;
	private long lastRequestTime;
	private String accessKey;

	private TokenHelper() {

	}

	/**
	 * Only the first call stores context, accessKey and callback; later arguments are ignored, but
	 * every call triggers refreshToken(false).
	 */
	public static TokenHelper getInstance(Context context, String accessKey, GetTokeComplete callback){
		if(instance == null){
			instance = new TokenHelper();
			instance.accessKey = accessKey;
			instance.context = context;
			instance.setCallback(callback);
		}
		refreshToken(false);
		return instance;
	}


	/**
	 * 读取本地缓存的Token
	 */
	private boolean loadCachedToken() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long tokeTime = sp.getLong("tokeTime", 0);
		String tokenOrgin = sp.getString("tokenOrgin", null);
		{ // 通过回调转换为access-token
			if (!TextUtils.isEmpty(tokenOrgin)) {
				// The cached token is applied even when it is near or past its expiry.
				NetUtils.setAccessToken(callback.complete(tokenOrgin));
			}
		}

		// 10分钟预留时间
		if(System.currentTimeMillis() < tokeTime - 600 * 1000
			&& !TextUtils.isEmpty(tokenOrgin)){
			scheduleRefresh(tokeTime);
			return true;
		}else{
			return false;
		}
	}



	/**
	 * 定时请求自动刷新Token
	 */
	@SuppressLint("NewApi")
	private void scheduleRefresh(long tokeTime){
		// 已经存在调度取消
		if (timer != null) {
			timer.cancel();
		}
		// 过期前60秒刷新
		long interval = tokeTime - System.currentTimeMillis() - 60 * 1000;

		if (interval <= 0) { // 无效时间修正
			interval = 1000;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshIfNeeded(false);
			}
		}, interval);
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 11:
					requestToken();
					break;
			}
		}
	};

	/**
	 * 在线获取必要的Token（10分钟超时预留）
	 */
	final boolean refreshIfNeeded(boolean unfairRefresh) {

		boolean unfair = false;

		// 10秒内限制
		if (!unfairRefresh &&
			(System.currentTimeMillis() - lastRequestTime) < 10 * 1000) {
			unfairRefresh = true;
			unfair = true;
		}

		//即使刷新了或者强制刷新依然有效
		if (loadCachedToken() && unfairRefresh) {

			return true;

		} else if (unfair) {
			return false;


		} else {

			{ // 更新获取Token操作

				if (timer != null) {
					timer.cancel();
				}
				// Trigger request
				handler.sendEmptyMessage(11);

			}
		}

		return true;
	}



	/**
	 * 在线请求Token并缓存到本地
	 */
	final void requestToken() {
		// Set before sending, so the 10-second throttle also covers the request still in flight.
		lastRequestTime = System.currentTimeMillis();

		NetUtils.newGetter(context).
			send(accessKey, new AbsNetRequestCallback() {
			@Override
			protected void onSuccess(ObjectContainer response) {

				TokenDetail tokenDetail = (TokenDetail) response.getResult();

				if(tokenDetail != null && tokenDetail.isValid()){

					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putLong("tokeTime", tokenDetail.getExpiration())
							.putString("tokenOrgin", tokenDetail.getToken()).commit();

					{ // 通过回调转换为access-token
						NetUtils.setAccessToken(callback.complete(tokenDetail.getToken()));
					}
					scheduleRefresh(tokenDetail.getExpiration());

				} else{
					ToastUtils.showText("获取Token失败，请联系管理员");
				}
			}

			@Override
			protected Class getClassT() {
				return TokenDetail.class;
			}
			@Override
			public boolean getShowResError(){
				return false;
			}

			@Override
			public boolean getUseJsonParse(){ return true; }

		});
	}

	// tokenDetail 结构
	class TokenDetail extends AbstractBaseObj implements Serializable {
		long expiration; //有效时长（秒）
		String token;// 凭证

		private TokenDetail() {
		}

		public long getExpiration() {
			// The stored expiration is a duration in seconds, so each call yields a new absolute
			// time; 7200 gives now plus two hours.
			return System.currentTimeMillis() + expiration * 1000;
		}

		public void setExpiration(long expiration) {
			this.expiration = expiration;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		// Token可用
		public boolean isValid() {
			// This amounts to expiration above 600 seconds with a non-empty token, so 500 fails
			// and 7200 passes.
			return System.currentTimeMillis() < getExpiration() - 10 * 60 * 1000
				&& !TextUtils.isEmpty(token);
		}

	}

	public interface GetTokeComplete {
		public String complete(String token);
	}

	public void setCallback(GetTokeComplete callback) {
		this.callback = callback;
	}



	/**
	 * 刷新Token
	 */
	public static boolean refreshToken(boolean unfairRefresh){

		// Returns false until getInstance has created the singleton.
		if (instance != null) {
			return instance.refreshIfNeeded(unfairRefresh);
		}
		return false;
	}

}
