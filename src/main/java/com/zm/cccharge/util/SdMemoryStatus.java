package com.zm.cccharge.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 内部存储与SD卡的剩余空间
 */
public class SdMemoryStatus {

	/**
	 * Bytes available to the app on the data partition. getAvailableBytes needs API 18 or later.
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static long getSDFreeSize() {
		// The same measure, taken for primary external storage.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
