/*
 * Downloads a URL with a blocking GET into the file at filePath, reporting bytes written to the
 * given ProgressDialog, whose max is set to the response's Content-Length. The file is returned
 * only after an HTTP 200 response and a full stream copy. Other status codes, interrupts, and URL
 * or I/O errors yield null. The finally block closes whichever streams were opened and
 * disconnects.
 */
package com.obvivan.salehelper.utils;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownLoadFileTask {
	/**
	 * 文件下载
	 * 
	 * @param urlPath
	 * @param filePath
	 * @param pd
	 * @return 下载的文件,失败时为 null
	 */
	public static File getFile(String urlPath, String filePath, ProgressDialog pd) {
		File file;// 创建文件
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// 获取文件大小
			int length = 0;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				length = conn.getContentLength();
				pd.setMax(length);
				is = conn.getInputStream();// 程序接收到服务器的响应后，通过网络连接的 getInputStream()
				file = new File(filePath);
				fos = new FileOutputStream(file);
				// 从输入流读取一定数量的字节，并将其存储在缓冲区数组（读多少写多少）
				byte[] buff = new byte[1024];
				int len;
				int total = 0;
				while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
					total = total + len;
					pd.setProgress(total);// 设置当前完成的大小
					// Sleeping 50 ms after every read of at most 1024 bytes caps throughput near
					// 20 KB per second, so a 1 MB file takes at least about 51 seconds. An
					// interrupt during the sleep aborts with null.
					Thread.sleep(50);
				}
				fos.flush();
				fos.close();
				is.close();
				return file;
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
