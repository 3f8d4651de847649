package com.obvivan.salehelper.utils;

import java.io.File;

/**
 * 清除缓存
 */
public class DataClearUtils {

	/**
	 * 删除目录下的所有文件(保留目录本身)
	 */
	public static void deleteAllFileByDirectory(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteAllFileByDirectory(file);
			}
			file.delete();
		}
	}
}
