/*
 * Process-wide registry of content listeners held by weak reference, created lazily with
 * double-checked locking; AbsFragment removes its listeners here on detach.
 */
package com.base.framework.gui.update;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听器注册表 - 单例模式
 * 以弱引用保存ContentUpdateListener
 */
public class ListenerRegistry {
    private static volatile ListenerRegistry instance;
    private final List<WeakReference<ContentUpdateListener>> listeners = new ArrayList<WeakReference<ContentUpdateListener>>();

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    /** 注销指定监听器，同时移除空引用
     */
    public void unregister(ContentUpdateListener listener) {
        // Locks the list, so removals do not interleave with other code synchronized on it.
        synchronized (listeners) {
            int i = 0;
            while (i < listeners.size()) {
                WeakReference<ContentUpdateListener> ref = listeners.get(i);
                if (ref == null) {
                    listeners.remove(i);
                    // Stepping back cancels the i++ below, so the element shifted into slot i is
                    // checked next; for example, unregistering A from [null, A] removes null,
                    // returns i to 0, then matches and removes A.
                    i--;
                } else if (ref.get() == listener) {
                    listeners.remove(i);
                    break;
                }
                i++;
            }
        }
    }

}
