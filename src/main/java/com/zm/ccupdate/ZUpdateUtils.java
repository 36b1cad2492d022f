package com.zm.ccupdate;

import android.net.Uri;

public class ZUpdateUtils {

	/**
	 * 下载地址的最后一段路径，即apk文件名
	 */
	public static String parseFilename(String url) {
		// Returns null for a URL whose path has no segments.
		return Uri.parse(url).getLastPathSegment();
	}
}
