package com.zm.push.local;

import java.io.File;

public class ZFileUtil {

	public static boolean Rename(String from, String to) {
		// renameTo reports failure as false rather than throwing, for example across file systems.
		return new File(from).renameTo(new File(to));
	}
}
