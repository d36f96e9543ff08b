/*
 * WebView subclass with JavaScript and DOM storage turned on, and saved passwords, form data, zoom
 * and caching turned off. It routes link clicks through an optional listener and can use the back
 * key to step through page history. As a CanMoveListener in AbsRefreshLoadLayout it answers false
 * to every movement and auto-load query.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.base.framework.gui.widget.AbsRefreshLoadLayout;

public class WebView extends android.webkit.WebView implements AbsRefreshLoadLayout.CanMoveListener {


    @Override
    public boolean onMove() {
        return false;
    }

    @Override
    public boolean isAutoLoadMore() {
        return false;
    }

    @Override
    public boolean cantMoveUp() {
        return false;
    }

    @Override
    public boolean cantMoveDown() {
        return false;
    }

    @Override
    public void addAutoLoadingView(View v) {

    }

    @Override
    public void removeAutoLoadingView(View v) {

    }

    public interface OnLoadUrlListener {
        public void onLoadUrl(String url);
    }

    private String tag = "WebView";
    /**
     * Scheme-like prefix: when a listener is set, URLs starting with it are only reported, not
     * loaded.
     */
    static String urlPrefix = "exampleapp";
    OnLoadUrlListener urlListener;

    public void setOnLoadUrlListener(OnLoadUrlListener onLoadUrlListener) {
        this.urlListener = onLoadUrlListener;
    }


    /**
     * When true, the back key steps back through page history before normal key handling is
     * reached.
     */
    public boolean backToPrevPage = false;


    public WebView(final Context context) {
        this(context, null);
    }

    public WebView(final Context context, AttributeSet attr) {
        super(context, attr);


        WebSettings webSettings = getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                if (!url.startsWith(urlPrefix) || urlListener == null) {
                    view.loadUrl(url);
                }

                if (urlListener != null) {
                    urlListener.onLoadUrl(url);
                }
                return true;
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean ret = false;
        if (backToPrevPage && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, keyEvent);
        }
        return ret;
    }

}
