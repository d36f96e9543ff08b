/*
 * Formats a millisecond epoch timestamp, passed as text, with a SimpleDateFormat pattern.
 */
package com.base.common.tools;

import java.text.SimpleDateFormat;

public class DateUtils {

	/**
	 * 毫秒时间戳转换
	 */
	public static String formatTimestamp(String format, String msTime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			long times = Long.parseLong(msTime);
			return sdf.format(times);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the pattern is invalid or msTime is null or not a number.
		return "";
	}
}
