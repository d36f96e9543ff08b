/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.exception;

/** Handed to RequestCallBack.onFailure for a non-2xx status or an I/O error. */
public class HttpException extends Exception {
    /**
     * The status code goes only into the message; xUtils also keeps it for getExceptionCode().
     */
    public HttpException(int statusCode, String message) {
        super(statusCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
