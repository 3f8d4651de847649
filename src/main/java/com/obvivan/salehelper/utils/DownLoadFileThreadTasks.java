/*
 * Downloads urlPath on the thread that runs it into zhipu/download under external storage, and
 * reports the outcome to an OnDownLoadListener through a Handler. Bytes go to a .temp file that is
 * renamed to the URL's file name when the stream ends. If the server answers 200 with a positive
 * length and the final file already exists, that file is reported finished without copying. The
 * worker sets the dialog's percent directly, while the size text and every terminal callback
 * arrive through the Handler, and setIsStopDown lets another thread end the copy loop.
 */
package com.obvivan.salehelper.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.salehelper.dialog.DownLoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileThreadTasks implements Runnable {

	private static final String TAG = "DownLoadFileThreadTask";
	private String urlPath;
	private DownLoadDialog pd;
	private OnDownLoadListener onDownLoadListener;

	private File downFile = null;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_FINISH = 2;
	private static final int DOWN_ERROR = 3;
	private static final int DOWN_NO_EXIST = 4;
	private static final int DOWN_NO_SDCARD = 5;
	private String tempFileSize;
	private String totalFileSize;
	private String tempFilePath;
	private volatile boolean isStopDown = false;
	private volatile boolean isUpdate = false;
	/**
	 * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object, and listener callbacks run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWN_UPDATE:
				if (pd != null) {
					pd.setUpdateProgress(tempFileSize + "/" + totalFileSize);
				}
				// Clearing the flag lets the worker schedule the next DOWN_UPDATE, so the size
				// text refreshes at most about every 500 ms.
				isUpdate = false;
				break;
			case DOWN_FINISH:
				pd.dismiss(); // 下载完成
				if (onDownLoadListener != null) {
					onDownLoadListener.setOnDownLoadComplete(downFile);
				}
				break;
			case DOWN_ERROR:
				pd.dismiss(); // 取消对话框显示
				if (onDownLoadListener != null) {
					onDownLoadListener.setOnDownLoadError();
				}
				break;
			case DOWN_NO_EXIST:
				pd.dismiss(); // 取消对话框显示
				if (onDownLoadListener != null) {
					onDownLoadListener.setOnDownLoadNotExist();
				}
				break;
			case DOWN_NO_SDCARD:
				pd.dismiss(); // 取消对话框显示
				if (onDownLoadListener != null) {
					onDownLoadListener.setOnDownLoadSDUnMounted();
				}
				break;
			}
		}
	};
	private String saveFilePath;
	private String realFilePath;

	public DownLoadFileThreadTasks(String urlPath, DownLoadDialog pd) {
		this.urlPath = urlPath;
		this.pd = pd;
	}

	public void setIsStopDown(boolean isStopDown) {
		this.isStopDown = isStopDown;
	}

	@Override
	public void run() {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			URL url;
			long totalSize = 0;
			// 获取文件大小
			String realFileName;
			// For a URL ending in /files/app.apk, the temp name is app.temp and the real name is
			// app.apk. If the last dot comes before the last slash, substring throws and the catch
			// sends DOWN_ERROR.
			String tempFileName = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.lastIndexOf("."))
					+ ".temp";
			realFileName = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
			// 获取SD卡的路径 需要用到 SDCard
			String sdState = Environment.getExternalStorageState();
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				// 创建文件夹
				saveFilePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/zhipu/download/";
				File dir = new File(saveFilePath);
				if (!dir.exists() && !dir.mkdirs()) {
					handler.sendEmptyMessage(DOWN_ERROR);
					return;
				}
				tempFilePath = saveFilePath + tempFileName;// 取得缓存文件名
				realFilePath = saveFilePath + realFileName;// 取得真实文件名
			}
			// realFilePath stays null when storage is not mounted, which is how that case reaches
			// DOWN_NO_SDCARD.
			if (TextUtils.isEmpty(realFilePath)) {
				handler.sendEmptyMessage(DOWN_NO_SDCARD);
				return;
			}
			url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				totalSize = conn.getContentLength();
				Log.i(TAG, "文件总大小：" + Environments.getDataSize(totalSize));
				// getContentLength returns -1 when the length is unknown, so such responses are
				// rejected, and totalSize stays positive for the percent below.
				if (totalSize <= 0) {
					handler.sendEmptyMessage(DOWN_ERROR);
					return;
				}
				totalFileSize = Environments.getDataSize(totalSize);
				is = conn.getInputStream();// 程序接收到服务器的响应后，通过网络连接的 getInputStream().
				File realFile = new File(realFilePath);
				if (realFile.exists()) {
					downFile = realFile;
					handler.sendEmptyMessage(DOWN_FINISH);
					return;
				}
				File tempFile = new File(tempFilePath);
				fos = new FileOutputStream(tempFile);
				InputStream in = is;
				byte[] bs = new byte[1024 * 4];
				long tempSize = 0;
				int size;
				while (true) {
					size = in.read(bs);
					tempSize = tempSize + size;
					tempFileSize = Environments.getDataSize(tempSize);
					if (!isUpdate) {
						// Example: 2048 of 8192 bytes gives 25 percent.
						int percent = (int) (((float) tempSize / totalSize) * 100);
						pd.setProgress(percent);
						isUpdate = true;
						handler.sendEmptyMessageDelayed(DOWN_UPDATE, 500);
					}
					// read returns -1 at end of stream. If the rename then fails, the write below
					// gets a negative length and throws, and the catch sends DOWN_ERROR.
					if (size <= 0) {
						// 重命名文件为真实文件
						if (tempFile.renameTo(realFile)) {
							downFile = realFile;
							handler.sendEmptyMessage(DOWN_FINISH);
							return;
						}
					}
					fos.write(bs, 0, size);// 进行缓存
					// A stop request dismisses the dialog and leaves the partial .temp file
					// behind, with no listener callback.
					if (isStopDown) {
						pd.dismiss();
						break;
					}
				}
				fos.flush();
				fos.close();
				is.close();
			} else {
				handler.sendEmptyMessage(DOWN_NO_EXIST);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWN_ERROR);
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void setOnDownLoad(OnDownLoadListener onDownLoadListener) {
		this.onDownLoadListener = onDownLoadListener;
	}

	public interface OnDownLoadListener {
		/**
		 * 下载完成
		 * 
		 * @param file
		 */
		void setOnDownLoadComplete(File file);

		/**
		 * 文件不存在
		 */
		void setOnDownLoadNotExist();

		/**
		 * 下载出错
		 */
		void setOnDownLoadError();

		// SD卡未安装
		void setOnDownLoadSDUnMounted();
	}
}
