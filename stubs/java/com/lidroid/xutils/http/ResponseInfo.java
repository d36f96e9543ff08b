/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/** A finished response: headers and the result (body text or downloaded file). */
public class ResponseInfo<T> {
    /**
     * Unlike xUtils, there is no statusCode or full header list here.
     */
    public final T result;
    private final HttpResponse response;

    ResponseInfo(HttpResponse response, T result) {
        this.response = response;
        this.result = result;
    }

    /** First response header of that name (case-insensitive), or null. */
    public Header getFirstHeader(String name) {
        return response.getFirstHeader(name);
    }
}
