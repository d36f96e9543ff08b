/*
 * Callback contract reporting a view's visual state as foreground, background or unknown through
 * one method.
 */
package com.base.framework.gui.listener;

public interface OnViewVisualChangedListener {
    enum ViewVisualState {
        FOREGROUND,
        BACKGROUND,
        UNKNOWN
    }

    /**
     * 前后台变化
     *
     * @param state 前台，后台，未知
     */
    public void onViewVisualStateChanged(ViewVisualState state);
}
