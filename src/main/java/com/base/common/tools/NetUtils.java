/*
 * Builds GET, PUT and POST requests on xUtils HttpUtils. Each request carries common device and
 * session headers, captured when it is constructed. Each also keeps its url and callback so that
 * reSend can repeat it with the current accessToken. accessToken, appKey and formEncoded are
 * static and shared by every request, so set them before building the requests that need them.
 * Only HttpGetter installs the bundled HTTPS trust store, and only when the app is not debuggable.
 */
package com.base.common.tools;

import android.content.Context;
import android.os.Build;

import com.base.common.CodeTimeStore;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.AppUtils;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbsNetRequestCallBack;
import com.base.framework.net.HttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.FileUploadEntity;

import java.io.File;
import java.security.KeyStore;
import java.security.Security;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 网路请求工具
 */
public class NetUtils
{
	/**
	 * Empty until setAccessToken is called. It is read when headers are built and again on each
	 * reSend.
	 */
	private static String accessToken = "";
	private static String appKey = "";
	/**
	 * Evaluated once when the class loads, so the BaseApplicaton instance must already exist by
	 * then.
	 */
	private static boolean skipHttpsInit = AppUtils
			.isDebuggable(BaseApplicaton.getInstance());

	public static void setFormEncoded(boolean formEncoded)
	{
		NetUtils.formEncoded = formEncoded;
	}

	/**
	 * Read only in the HttpPoster constructor, so a change affects only posters created
	 * afterwards.
	 */
	private static boolean formEncoded = false;

	/**
	 * 返回 HTTP GET 网络请求器
	 * 
	 * @param context
	 *            上下文对象
	 * @return {@link HttpGetter}
	 */
	public static HttpGetter newGetter(Context context)
	{
		return new HttpGetter(context);
	}

	/**
	 * 返回 HTTP POST 网络请求器
	 * 
	 * @param context
	 *            上下文对象
	 * @return {@link HttpPoster}
	 */
	public static HttpPoster newPoster(Context context)
	{
		return new HttpPoster(context);
	}

	public static class HttpGetter extends HttpClient
	{
		private HttpUtils mHttpUtils;
		private RequestParams mRequestParams = new RequestParams();
		private AbsNetRequestCallBack callBack;
		private String url;

		public HttpGetter(Context context)
		{
			addCommonHeaders(context, mRequestParams);
			mHttpUtils = new HttpUtils();
			// GET responses are cached for 1000 ms, so an identical GET repeated within a second
			// may be served from cache.
			mHttpUtils.configCurrentHttpCacheExpiry(1000);
			if (!skipHttpsInit)
			{
				initHttps(context);
			}
		}

		/**
		 * Registers an https scheme on port 443 whose socket factory uses a BKS trust store loaded
		 * from assets. Any failure is printed, and the default scheme registry is left as it was.
		 */
		private void initHttps(Context context)
		{

			SchemeRegistry schemeRegistry = mHttpUtils.getHttpClient()
					.getConnectionManager().getSchemeRegistry();
			try
			{
				KeyStore trustStore = KeyStore.getInstance("BKS",
						new BouncyCastleProvider());
				Security.addProvider(new BouncyCastleProvider());
				trustStore.load(context.getAssets().open("allerel.bks"),
						"KEYSTORE_PASSWORD".toCharArray());
				SSLSocketFactory factory = new SSLSocketFactory(trustStore);
				factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				schemeRegistry.register(new Scheme("https", factory, 443));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public HttpGetter addQueryStringParameter(String key, String value)
		{
			mRequestParams.addQueryStringParameter(key, value);
			return this;
		}

		@Override
		public HttpHandler send(String url, AbsNetRequestCallBack callBack)
		{
			LoggerImpl.getInstance().debug("NetUtils", "HttpGetter.send:%s?%s",
					url, mRequestParams.getQueryStringParams());
			this.url = url;
			this.callBack = callBack;
			// GET accepts a null callback. PUT and POST call setClient on it unchecked, so they
			// need a non-null one.
			if (callBack != null)
			{
				this.callBack.setClient(this);
			}
			return mHttpUtils.send(HttpRequest.HttpMethod.GET, url, mRequestParams,
					callBack);
		}

		@Override
		public RequestParams getRequestParams()
		{
			return mRequestParams;
		}

		@Override
		public void reSend()
		{
			// Replaces the accessToken header with the current static value, for example after
			// setAccessToken is called with a refreshed token. The same url, params and callback
			// are then sent again.
			mRequestParams.setHeader("accessToken",
					accessToken);
			send(url, callBack);

		}
	}

	public static class HttpPutter extends HttpClient
	{
		private HttpUtils mHttpUtils;
		private RequestParams mRequestParams = new RequestParams();
		private AbsNetRequestCallBack callBack;
		private String url;

		/**
		 * Unlike HttpGetter, neither the HTTPS trust store nor the cache expiry is configured
		 * here.
		 */
		public HttpPutter(Context context)
		{
			addCommonHeaders(context, mRequestParams);
			mHttpUtils = new HttpUtils();
		}

		@Override
		public HttpHandler send(String url, AbsNetRequestCallBack callBack)
		{
			LoggerImpl.getInstance().debug("NetUtils",
					"HttpPutter.send:%s?%s", url, mRequestParams.toString());
			this.url = url;
			this.callBack = callBack;
			this.callBack.setClient(this);
			mHttpUtils.send(HttpRequest.HttpMethod.PUT, url, mRequestParams,
					callBack);
			// The HttpHandler from mHttpUtils.send is not returned, so PUT callers receive null.
			return null;
		}
		
		public HttpPutter setStringEntity(String jsonString)
		{
			try
			{
				mRequestParams.setBodyEntity(new StringEntity(jsonString,
						"utf-8"));
			}
			catch (java.nio.charset.UnsupportedCharsetException e)
			{
				e.printStackTrace();
			}
			return this;
		}
		
		public HttpPutter addBodyParameter(String key, String value)
		{
			mRequestParams.addBodyParameter(key, value);
			return this;
		}

		@Override
		public RequestParams getRequestParams()
		{
			return mRequestParams;
		}

		@Override
		public void reSend()
		{
			mRequestParams.setHeader("accessToken",
					accessToken);
			send(url, callBack);

		}
	}

	public static class HttpPoster extends HttpClient
	{
		private HttpUtils mHttpUtils;
		private RequestParams mRequestParams = new RequestParams();
		private AbsNetRequestCallBack callBack;
		private String url;

		public HttpPoster(Context context)
		{
			// Form encoding is chosen at construction from the static flag, before the common
			// headers are added.
			if (formEncoded)
			{
				mRequestParams
						.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
			}
			addCommonHeaders(context, mRequestParams);
			mHttpUtils = new HttpUtils();
		}

		public HttpPoster addBodyParameter(String key, String value)
		{
			mRequestParams.addBodyParameter(key, value);
			return this;
		}

		/**
		 * Adds a file part to the body alongside any string parameters.
		 */
		public HttpPoster addBodyParameter(String key, File file)
		{
			mRequestParams.addBodyParameter(key, file);
			return this;
		}

		public HttpPoster setStringEntity(String jsonString)
		{
			try
			{
				mRequestParams.setBodyEntity(new StringEntity(jsonString,
						"utf-8"));
			}
			catch (java.nio.charset.UnsupportedCharsetException e)
			{
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * Sends the raw file as the whole request body, with the given content type.
		 */
		public HttpPoster setFileEntity(File file, String contentType)
		{
			try
			{
				mRequestParams.setBodyEntity(new FileUploadEntity(file,
						contentType));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public HttpHandler send(String url, AbsNetRequestCallBack callBack)
		{
			this.url = url;
			this.callBack = callBack;
			this.callBack.setClient(this);
			return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mRequestParams,
					callBack);
		}

		@Override
		public RequestParams getRequestParams()
		{
			return mRequestParams;
		}

		@Override
		public void reSend()
		{
			mRequestParams.setHeader("accessToken",
					accessToken);
			send(url, callBack);

		}

	}

	/**
	 * Each header value is read when the request is built. Later changes to the session, appKey or
	 * accessToken don't reach requests that already exist, except accessToken through reSend.
	 */
	private static void addCommonHeaders(Context context,
			RequestParams requestParams)
	{
		// 初始化公用参数定义api公用参数
		requestParams.setHeader("imsi",
				AppUtils.getImsi(context));
		requestParams.setHeader("mdn",
				AppUtils.getPhoneNumber(context));
		requestParams.setHeader("channel",
				AppUtils.getChannel(context));
		requestParams.setHeader("appv",
				AppUtils.getVersionName(context));
		requestParams.setHeader("versionCode", ""
				+ AppUtils.getVersionCode(context));
		requestParams.setHeader("devicemodel", Build.MODEL);
		requestParams.setHeader("sysv",
				AppUtils.getOsVersion());
		requestParams.setHeader("deviceid",
				AppUtils.getDeviceId(context));
		requestParams.setHeader("serverv", "2.0");
		requestParams
				.setHeader("sessionid",     CodeTimeStore.getInstance().getSessionId());
		requestParams
				.setHeader("persistKey",     CodeTimeStore.getInstance().getPersistKey());
		requestParams.setHeader("datasource", "" + 3);
		requestParams.setHeader("appKey", appKey);
		requestParams.setHeader("accessToken", accessToken);
		LoggerImpl.getInstance().debug("NetUtils", "sessionId=%s",
				CodeTimeStore.getInstance().getSessionId());
	}

	/**
	 * Affects requests built later and every later reSend.
	 */
	public static void setAccessToken(String accessToken)
	{
		NetUtils.accessToken = accessToken;
	}

	public static void setAppKey(String appKey)
	{
		NetUtils.appKey = appKey;
	}
}
