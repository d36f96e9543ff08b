/*
 * Base xUtils request callback that holds the HttpClient used for a resend and a countdown of
 * allowed attempts. The xUtils onSuccess is reposted to the main thread, where it calls the
 * subclass's onSuccess(Object).
 */
package com.base.framework.net;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 基础回调实现类，子类需实现其中的onSuccess(Object)方法。
 *
 */
public abstract class AbsNetRequestCallBack<T extends AbstractBaseObj> extends RequestCallBack<T> {

	/**
	 * canRequest decrements before testing, so starting at 1 allows one true result, then false.
	 */
	protected int requestTimes = 1;

	protected HttpClient client;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AbsNetRequestCallBack(int rate, Object userTag) {
		super(rate, userTag);
	}

	public AbsNetRequestCallBack() {
		this(1000, null);
	}

	public AbsNetRequestCallBack(int rate) {
		this(rate, null);
	}

	public AbsNetRequestCallBack(Object userTag) {
		this(1000, userTag);
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}

	public HttpClient getClient() {
		return client;
	}

	/**
	 * 是否还可以请求
	 */
	public boolean canRequest() {
		requestTimes--;
		return client != null && requestTimes >= 0;
	}

	@Override
	public void onSuccess(final ResponseInfo responseInfo) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The Object cast selects the abstract overload; without it this call would
				// recurse into this method.
				AbsNetRequestCallBack.this.onSuccess((Object) responseInfo);
			}
		});

	}

	protected abstract void onSuccess(Object responseInfo);

}
