/*
 * Shows one web page in a WebView under a title bar, taking the title and the URL from the "title"
 * and "url" extras of the launching intent. The view is built in createContentView with JavaScript
 * and DOM storage on, password and form saving off, zoom off and no cache, and is loaded in
 * onViewCreated. Pause and resume are forwarded to the WebView, and it is destroyed when the view
 * is rebuilt or the fragment is destroyed.
 */
package com.allerel.buyer.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.buyer.R;
import com.allerel.buyer.base.BuyerFragment;

public class WebViewFragment extends BuyerFragment {

    private WebView webView;
    private boolean isViewReady;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(getBaseActivity());
        titleViewBuilder.setTitle(getActivityIntent().getStringExtra("title"))
                .setDefaultStyle()
                .setLeftImage(R.drawable.icon_arrow_left);
        // If the content view is built again, the earlier WebView is destroyed before a new one
        // replaces it.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        isViewReady = true;
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getContext(),
                titleViewBuilder.getTitleView(), webView, null, null, null);
        refreshLoadLayout.setTitleLineVisible(false);
        return refreshLoadLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after createContentView, so webView is already set when the URL is loaded.
        webView.loadUrl(getActivityIntent().getStringExtra("url"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused after the fragment's own pause and resumed before the fragment's
        // own resume, so it is paused for the whole time in between.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        isViewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The last WebView is destroyed here (an earlier one when createContentView replaces it),
        // and the reference is cleared so it is never used again after destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
