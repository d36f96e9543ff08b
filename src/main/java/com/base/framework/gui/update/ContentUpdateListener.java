package com.base.framework.gui.update;

/**
 * 内容更新监听器标记接口
 */

public interface ContentUpdateListener {
}
