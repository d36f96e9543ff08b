/*
 * Callback through which a view reports its new visibility constant to its owner.
 */
package com.base.common.gui.widget.dialog;

public interface KeyCodeListener {
    public void onVisibilityChanged(int visibility);
}
