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
		if (dir != null) {
			FileUtis.getInstance().deleteFile(dir);
		}
	}
}
