package com.obvivan.salehelper.utils;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 同步表单 POST，须在后台线程调用
 */
public class HttpClientUtils {

	/** HTTP 状态不是 200 */
	public static class StatusException extends IOException {
		StatusException(int code) {
			super("HTTP " + code);
		}
	}

	/**
	 * @return 响应内容
	 * @throws IOException 网络错误或 HTTP 状态不是 200
	 */
	public static String runHttpPostRequest(ArrayList<NameValuePair> params, Context context, String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new StatusException(conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 查询聊天对象的资料(参数 userId)
	 *
	 * @return 响应内容，失败时为 null
	 */
	public static String runHttpClientPostforUserInformation(String userId, Context context, String url) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		try {
			return runHttpPostRequest(params, context, url);
		} catch (IOException e) {
			return null;
		}
	}
}
