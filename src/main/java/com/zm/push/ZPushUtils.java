package com.zm.push;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZPushUtils {

	/**
	 * 当前日期，yyyy-MM-dd，补零后可按字符串比较先后
	 */
	public static String getCurDate() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
