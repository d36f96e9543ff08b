package com.base.common.gui.widget.dialog;

public interface KeyCodeListener {
    public void onKeyCode(int keycode);
}
