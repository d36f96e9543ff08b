/*
 * Once the base class has moved the response to the main thread, runs formatData on an AsyncTask;
 * subclasses override formatData and the other hooks, whose defaults return null or do nothing.
 */
package com.base.framework.net;

import android.os.AsyncTask;

import com.lidroid.xutils.http.ResponseInfo;

/**
 * 网络返回回调处理
 */

public abstract class NetRequestObjCallback<T extends AbstractBaseObj> extends AbsNetRequestCallBack<T> {

	protected Class<T> getClassT() {
		return null;
	}

	protected abstract void onSuccess(ObjectContainer<T> responseObj);

	protected void updateDateBase(ObjectContainer<T> objs) {
	}

	protected ObjectContainer<T> formatData(ResponseInfo responseInfo) {

		return null;
	}

	@Override
	protected void onSuccess(final Object responseInfo) {
		final ResponseInfo info = (ResponseInfo) responseInfo;

		// Started from the main thread, which the base class guarantees by posting there first.
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				formatData(info);

				return true;
			}

		}.execute();

	}
}
