/*
 * Lazily created singleton; getInstance uses double-checked locking, and the volatile field makes
 * a fully built instance visible to other threads.
 */
package com.base.framework.intent;

public class IntentHelper {

	private static volatile IntentHelper instance;

	/**
	 * 获取实例
	 */
	public static IntentHelper getInstance() {
		if (null == instance) {
			synchronized (IntentHelper.class) {
				if (null == instance) {
					instance = new IntentHelper();
				}
			}
		}
		return instance;
	}

	private enum IntentBuilderType {
		INTENT_BUILDER_TYPE_SINGLE, INTENT_BUILDER_TYPE_MULTIPLE
	}
}
