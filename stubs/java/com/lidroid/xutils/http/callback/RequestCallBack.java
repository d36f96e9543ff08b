/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the outcome of a request; every callback runs on the main thread. */
public abstract class RequestCallBack<T> {
    /** Minimum milliseconds between two onLoading calls. */
    private final int rate;

    public RequestCallBack() {
        this(1000, null);
    }

    /** userTag is not kept: nothing reads it back. */
    public RequestCallBack(int rate, Object userTag) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public void onStart() {
    }

    /** Download progress; total is -1 when unknown. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
