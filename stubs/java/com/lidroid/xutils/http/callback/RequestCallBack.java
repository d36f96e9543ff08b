/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the outcome of a request; every callback runs on the main thread. */
public abstract class RequestCallBack<T> {
    public RequestCallBack() {
        this(1000, null);
    }

    /** rate and userTag are not kept: nothing reads them back. */
    public RequestCallBack(int rate, Object userTag) {
    }

    /**
     * Unlike xUtils, there are no onStart, onLoading or onCancelled hooks.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
