/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http.client;

/** Holds the request methods HttpUtils.send accepts. */
public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * Unlike xUtils, DELETE, HEAD and the other methods are missing.
         */
        GET, POST, PUT
    }
}
