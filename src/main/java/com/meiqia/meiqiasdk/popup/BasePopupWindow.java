/*
 * Base for popups built from a layout resource. The constructor inflates the layout into a
 * focusable window, wires back-key dismissal, stores the activity, anchor and decor view, and then
 * calls the subclass hooks initViews, bindListeners and configure in that order. findView gives
 * subclasses typed lookups in the content view.
 */
package com.meiqia.meiqiasdk.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 自定义PopupWindow的基类
 */
public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    protected Activity activity;
    protected View anchorView;
    protected View decorView;

    public BasePopupWindow(Activity activity, int layoutId, View anchor, int windowWidth, int windowHeight) {
        super(View.inflate(activity, layoutId, null), windowWidth, windowHeight, true);
        setupWindow(activity, anchor);
        initViews();
        bindListeners();
        // These hooks run inside the superclass constructor, before any subclass field is assigned
        // in its own constructor body.
        configure();
    }

    private void setupWindow(Activity activity, View anchor) {
        getContentView().setOnKeyListener(new BackKeyListener(this));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        anchorView = anchor;
        this.activity = activity;
        // peekDecorView returns null if the activity's decor view has not been created yet.
        decorView = activity.getWindow().peekDecorView();
    }

    protected abstract void initViews();

    protected abstract void bindListeners();

    protected abstract void configure();

    @Override
    public void onClick(View v) {

    }

    protected <VT extends View> VT findView(int id) {
        return getContentView().findViewById(id);
    }
}
