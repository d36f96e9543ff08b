/* Stand-in for the Qiniu Android SDK (com.qiniu.android), replaced here because the served SDK uploads only to Qiniu's cloud: upload callback,
 * called on the main thread. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
