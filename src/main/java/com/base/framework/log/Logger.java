package com.base.framework.log;

/**
 * 日志记录器<br>
 * 可设置是否启用调试跟踪
 */
public interface Logger {
    /**
     * 设置是否启用调试器跟踪
     *
     * @param enable
     *            是否启用跟踪记录
     */
    void setEnabled(boolean enable);

    /**
     * 调试跟踪记录
     *
     * @param tag
     *            跟踪标签
     * @param msg
     *            跟踪内容
     * @return
     */
    int debug(String tag, Object msg);

    /**
     * 调试跟踪记录
     *
     * @param tag
     *            跟踪标签
     * @param format
     *            用于产生跟踪信息的格式化
     * @param args
     *            参与格式化的参数
     * @return
     */
    int debug(String tag, String format, Object... args);

    /**
     * 警告跟踪记录
     *
     * @param tag
     *            跟踪标签
     * @param format
     *            用于产生跟踪信息的格式化
     * @param args
     *            参与格式化的参数
     * @return
     */
    int warn(String tag, String format, Object... args);
}
