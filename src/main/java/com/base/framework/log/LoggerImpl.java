/*
 * Wraps android.util.Log in one lazily created shared instance. Every call writes only while
 * setEnabled(true) is in effect, and otherwise returns 0 without logging. Each message is prefixed
 * with the calling thread's id.
 */
package com.base.framework.log;

import android.util.Log;

/**
 * 默认日志记录器实现<br>
 * 单例模式
 */
public class LoggerImpl implements Logger {

    private LoggerImpl() {
    }

    /**
     * 静态单例创建日志报告器
     */
    public static Logger getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (LoggerImpl.class) {
                if (instance == null) {
                    instance = new LoggerImpl();
                }
            }
        }

        return instance;
    }

    // 单例
    private static volatile LoggerImpl instance;
    /**
     * 开启记录日志
     */
    private boolean enabled = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public int debug(String tag, Object msg) {
        return enabled ? Log.d(tag, this.formatMessage(msg)) : 0;
    }

    private String formatMessage(Object message) {
        // Example: on thread 12, "hello" becomes "T[12]: hello".
        Long threadId = Thread.currentThread().getId();
        return String.format("T[%d]: %s", threadId, message);
    }

    private String formatArgs(String format, Object... args) {
        // The caller's format is placed in the prefix first and then formatted, so on thread 12
        // "id=%s" with the argument 7 gives "T[12]: id=7".
        return String.format(this.formatMessage(format), args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int debug(String tag, String format, Object... args) {
        if (enabled) {
            return Log.d(tag, this.formatArgs(format, args));
        } else {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int warn(String tag, String format, Object... args) {
        if (enabled) {
            return Log.w(tag, this.formatArgs(format, args));
        } else {
            return 0;
        }
    }

}
