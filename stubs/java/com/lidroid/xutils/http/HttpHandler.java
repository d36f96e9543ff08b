/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request, run on a background thread by HttpUtils; the callbacks are posted to the main thread.
 * The body becomes a ResponseInfo<String>, or, for a download (target != null), is written to the file.
 * A null callback is allowed: the request is still sent and its outcome dropped.
 */
public class HttpHandler<T> implements Runnable {
    private final HttpClient client;
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final File target;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler(HttpClient client, HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, File target) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new RequestParams();
        this.callBack = callBack;
        this.target = target;
    }

    /**
     * Unlike xUtils 2, whose callbacks also get onStart and loading progress, this stub reports
     * only onSuccess or onFailure, each once.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run() {
        try {
            // The request runs once and gets no retry, unlike the xUtils 2 handler, which resends
            // failed requests through its retry handler.
            HttpResponse response = client.execute(buildRequest());
            HttpEntity entity = response.getEntity();
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                EntityUtils.consume(entity);
                String reason = response.getStatusLine().getReasonPhrase();
                fail(new HttpException(status, reason), reason);
                return;
            }
            Object result;
            if (target == null) {
                result = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            } else {
                save(entity);
                result = target;
            }
            final ResponseInfo info = new ResponseInfo(response, result);
            post(() -> callBack.onSuccess(info));
        } catch (Exception e) {
            if (target != null) {
                target.delete();
            }
            fail(new HttpException(e), String.valueOf(e.getMessage()));
        }
    }

    private void fail(final HttpException error, final String msg) {
        post(() -> callBack.onFailure(error, msg));
    }

    private void post(Runnable call) {
        if (callBack != null) {
            mainHandler.post(call);
        }
    }

    private HttpRequestBase buildRequest() throws Exception {
        String fullUrl = url;
        if (!params.queryParams.isEmpty()) {
            fullUrl += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params.queryParams, "UTF-8");
        }
        HttpRequestBase request;
        HttpEntity entity = null;
        if (method == HttpMethod.GET) {
            request = new HttpGet(fullUrl);
        } else {
            HttpEntityEnclosingRequestBase withBody = method == HttpMethod.PUT ? new HttpPut(fullUrl) : new HttpPost(fullUrl);
            entity = bodyEntity();
            withBody.setEntity(entity);
            request = withBody;
        }
        for (Map.Entry<String, String> header : params.headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        if (params.contentType != null) {
            if (entity instanceof AbstractHttpEntity) {
                ((AbstractHttpEntity) entity).setContentType(params.contentType);
            } else if (entity == null) {
                request.setHeader(HTTP.CONTENT_TYPE, params.contentType);
            } // a multipart entity keeps its own type (it carries the boundary)
        }
        return request;
    }

    /** The body entity if set, else multipart when there are files, else the form-encoded body params. */
    private HttpEntity bodyEntity() throws Exception {
        if (params.bodyEntity != null) {
            return params.bodyEntity;
        }
        if (!params.fileParams.isEmpty()) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
            ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
            for (NameValuePair pair : params.bodyParams) {
                builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(), text);
            }
            for (Map.Entry<String, File> file : params.fileParams.entrySet()) {
                builder.addBinaryBody(file.getKey(), file.getValue());
            }
            return builder.build();
        }
        if (!params.bodyParams.isEmpty()) {
            return new UrlEncodedFormEntity(params.bodyParams, "UTF-8");
        }
        return null;
    }

    /** Writes the body to the target file. */
    private void save(HttpEntity entity) throws Exception {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            if (entity == null) {
                return;
            }
            try (InputStream in = entity.getContent()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
