/* Stand-in for the Qiniu Android SDK (com.qiniu.android), replaced here because the served SDK uploads only to Qiniu's cloud: the outcome of an
 * upload as UploadManager reports it (statusCode 200 on success, else an error text). */
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The file could not be read or stored. */
    public static final int LOCAL_IO_ERROR = -7;
    /** A required argument was missing. */
    public static final int INVALID_ARGUMENT = -4;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }
}
