package com.base.common.tools;

/**
 * 定时任务
 */
public abstract class TimedTask {

	/**
	 * 定时任务启动状态
	 */
	boolean running;
	/**
	 * Package-private, so only classes in this package can read or set these.
	 */
	long interval;
	long endTime;

	/**
	 * 执行定时任务
	 */
	public abstract void execute();

	/**
	 * 计划执行
	 * @param delay 多少时间后执行
	 */
	public abstract void executeAt(long delay);
}
