package com.obvivan.salehelper.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 按名字缓存服务器返回的 JSON，目录由 MyApplication 给出的上下文决定
 */
public class FileUtis {

	private static Context sContext;
	private static final FileUtis instance = new FileUtis();

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static FileUtis getInstance() {
		return instance;
	}

	public File getDir() {
		File dir = new File(sContext.getFilesDir(), "json");
		dir.mkdirs();
		return dir;
	}

	public void save(String content, String name) {
		try (OutputStream out = new FileOutputStream(new File(getDir(), name))) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 缓存内容，没有时为 ""
	 */
	public String read(String name) {
		File file = new File(getDir(), name);
		if (!file.exists()) {
			return "";
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 删除文件或目录下的全部文件
	 *
	 * @return 是否已全部删除
	 */
	public boolean deleteFile(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return !file.exists() || file.delete();
		}
		boolean ok = true;
		for (File f : files) {
			ok &= deleteFile(f) && (!f.exists() || f.delete());
		}
		return ok;
	}
}
