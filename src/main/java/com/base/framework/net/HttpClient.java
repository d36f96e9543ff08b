package com.base.framework.net;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;

/**
 * Transport abstraction held by callbacks so a request can be resent.
 */
public abstract class HttpClient {

	/**
	 * callBack receives the response callbacks for this request.
	 */
	public abstract HttpHandler send(String url, AbsNetRequestCallBack callBack);

	public abstract RequestParams getRequestParams();

	public abstract void reSend();
}
