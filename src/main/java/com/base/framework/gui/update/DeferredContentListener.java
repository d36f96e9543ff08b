/*
 * Listener that keeps a list of pending items and a dirty flag. When the owning AbsFragment
 * returns to the foreground, it passes the list to deliver for dirty listeners and then calls
 * clear.
 */
package com.base.framework.gui.update;

import java.util.ArrayList;
import java.util.List;

/**
 * 延迟投递监听器 - 挂起的内容在Fragment回到前台时统一投递
 */
public abstract class DeferredContentListener implements ContentUpdateListener {

    private final List<Object[]> pending = new ArrayList<Object[]>();
    private volatile boolean dirty = false;

    public boolean isDirty() {
        return dirty;
    }

    public List<Object[]> getPending() {
        // Returns the live list rather than a copy, so calling clear after deliver empties what
        // deliver received.
        return pending;
    }

    public void clear() {
        pending.clear();
        dirty = false;
    }

    /** 子类实现具体投递逻辑 */
    public abstract void deliver(List<Object[]> items);
}
