/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Headers, query string, body parameters/files or a body entity of one request (read by HttpHandler). */
public class RequestParams {
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    HttpEntity bodyEntity;
    String contentType;

    /** Sets (replaces) a request header. */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryParams;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** A body entity wins over body parameters. */
    public void setBodyEntity(HttpEntity entity) {
        bodyEntity = entity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
