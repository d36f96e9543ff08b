/*
 * Turns a raw HTTP reply into callbacks. onSuccess stores any sessionid header in CodeTimeStore,
 * reads code and msg from the JSON body and builds the data container through formatData. It then
 * routes code "0" to the container overload of onSuccess, "-1" to onSessionFail and any other code
 * to onResError, while any parse error goes to onFailure instead. Gson maps data into T only after
 * setUseJsonParse(true) and when getClassT returns a class; otherwise the container carries just
 * the raw data text.
 */
package com.base.common;

import android.text.TextUtils;

import com.base.common.tools.ToastUtils;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.NetRequestObjCallback;
import com.base.framework.net.ObjectContainer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.apache.http.Header;

/**
 * 服务器响应处理：{"code": "0", "msg": "...", "data": ...}
 * <ul>
 * <li>code 0 : 成功</li>
 * <li>code -1 : 会话失效</li>
 * <li>其他 : 业务错误，提示msg</li>
 * </ul>
 */
public abstract class AbsNetRequestCallback<T extends AbstractBaseObj> extends NetRequestObjCallback<T> {
    private boolean showResError = true;
    private boolean useJsonParse = false;

    @Override
    protected void onSuccess(Object responseInfo) {
        ResponseInfo info = (ResponseInfo) responseInfo;
        Header session = info.getFirstHeader("sessionid");
        // The session is stored before the code is checked, so error and session-expired replies
        // still update it; an empty header value is ignored.
        if (session != null && !TextUtils.isEmpty(session.getValue())) {
            CodeTimeStore.getInstance().setSessionId(session.getValue());
        }
        String code;
        String msg;
        ObjectContainer<T> container;
        try {
            JsonObject json = JsonParser.parseString(String.valueOf(info.result)).getAsJsonObject();
            // A missing or JSON-null code or msg becomes null, which falls through to onResError;
            // a numeric 0 reads as "0" and counts as success.
            code = json.has("code") && !json.get("code").isJsonNull() ? json.get("code").getAsString() : null;
            msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null;
            container = formatData(info);
        } catch (Exception e) {
            onFailure(new HttpException(e), e.getMessage());
            return;
        }
        if ("0".equals(code)) {
            onSuccess(container);
        } else if ("-1".equals(code)) {
            onSessionFail(msg);
        } else {
            onResError(code, msg);
        }
    }

    @Override
    protected ObjectContainer<T> formatData(ResponseInfo responseInfo) {
        ObjectContainer<T> container = new ObjectContainer<T>();
        container.setResponseInfo(responseInfo);
        JsonElement data = JsonParser.parseString(String.valueOf(responseInfo.result)).getAsJsonObject().get("data");
        // Absent or null data gives an empty container that holds only the response info.
        if (data == null || data.isJsonNull()) {
            return container;
        }
        // A primitive keeps its plain value, so "abc" is stored without quotes; arrays and objects
        // keep their JSON text.
        container.setDataString(data.isJsonPrimitive() ? data.getAsString() : data.toString());
        Class<T> classT = getClassT();
        if (getUseJsonParse() && classT != null) {
            Gson gson = new Gson();
            // An array sets the list flag and maps each element; primitive data adds no element
            // even with parsing switched on.
            if (data.isJsonArray()) {
                container.setList(true);
                for (JsonElement item : data.getAsJsonArray()) {
                    container.add(gson.fromJson(item, classT));
                }
            } else if (data.isJsonObject()) {
                container.add(gson.fromJson(data, classT));
            }
        }
        return container;
    }

    protected void onSessionFail(String errInfo) {
    }

    protected void onResError(String errCode, String errInfo) {
        if (getShowResError()) {
            ToastUtils.showText(errInfo);
        }
    }

    @Override
    public void onFailure(HttpException exception, String content) {
        LoggerImpl.getInstance().warn("AbsNetRequestCallback", "request failed: %s", content);
    }

    public boolean getShowResError() {
        return showResError;
    }

    public void setShowResError(boolean showResError) {
        this.showResError = showResError;
    }

    public boolean getUseJsonParse() {
        return useJsonParse;
    }

    public void setUseJsonParse(boolean useJsonParse) {
        this.useJsonParse = useJsonParse;
    }
}
