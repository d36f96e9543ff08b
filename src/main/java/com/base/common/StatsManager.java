/*
 * Lazily created singleton whose recordEvent only writes the event name to the debug log; nothing
 * is stored or sent.
 */
package com.base.common;

import com.base.framework.log.LoggerImpl;

/**
 * 统计事件记录
 */
public class StatsManager {
    private static StatsManager instance;

    public static StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public void recordEvent(String event) {
        LoggerImpl.getInstance().debug("StatsManager", "event: %s", event);
    }
}
