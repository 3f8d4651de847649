/*
 * A singleton holds tasks in a map keyed by id. addDlTask registers a task, and startDlTask posts
 * onDlStart and hands the task to a cached thread pool. The task sends its result or error back
 * through deliver(). deliver checks that the map still holds this exact task object, so a task
 * that was removed, or replaced under the same id, is dropped without a callback. A finished task
 * removes itself before its callback runs. Starting one id twice runs two requests, but only the
 * first to finish is delivered.
 */
package com.obvivan.salehelper.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obvivan.salehelper.entity.IResBase;
import com.obvivan.salehelper.utils.HttpClientUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：按 taskId 登记，表单 POST 在后台线程执行，回调都在主线程。
 * 解析：parser 为 null 时解析成 Response；parser 的类型为 null 时不解析(response 为 null)；
 * 原始内容总是交给 onDlCompleted。错误码：-3 超时，-2 网络异常，-1 HTTP 错误，-4 内容无法解析
 */
public class DownloadManager {

	private static final int ERROR_HTTP = -1;
	private static final int ERROR_NETWORK = -2;
	private static final int ERROR_TIMEOUT = -3;
	private static final int ERROR_PARSE = -4;

	private static final DownloadManager instance = new DownloadManager();

	/**
	 * A concurrent map, because add and remove can be called from any thread while deliver reads
	 * the map on the main thread.
	 */
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * 登记任务；同名的旧任务被替换，不再回调
	 */
	public void addDlTask(String taskId, String url, Map<String, Object> params, IResBase parser, IDownloadListener listener) {
		tasks.put(taskId, new Task(taskId, url, params, parser, listener));
	}

	public void startDlTask(String taskId) {
		final Task task = tasks.get(taskId);
		if (task == null) {
			return;
		}
		// onDlStart goes through deliver with finished set to false, so the task stays registered
		// for its final callback.
		deliver(task, new Runnable() {
			@Override
			public void run() {
				task.listener.onDlStart(task.id);
			}
		}, false);
		executor.execute(task);
	}

	/**
	 * 移除任务，之后不再回调
	 */
	public void removeDlTask(String taskId) {
		tasks.remove(taskId);
	}

	/**
	 * 在主线程回调，任务已被移除或替换时不回调；finished 为 true 时回调后移除任务
	 */
	private void deliver(final Task task, final Runnable callback, final boolean finished) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// This is an identity check, not an id check. A newer task under the same id fails
				// it, so an old request's result never reaches the new listener.
				if (tasks.get(task.id) != task) {
					return;
				}
				if (finished) {
					// The task is removed before the callback so that a listener which re-adds and
					// starts the same id inside its callback is not removed afterwards.
					tasks.remove(task.id);
				}
				callback.run();
			}
		};
		// On the main thread the callback runs inline, so onDlStart fires before startDlTask
		// returns; worker threads post it instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	private class Task implements Runnable {
		final String id;
		final String url;
		final Map<String, Object> params;
		final IResBase parser;
		final IDownloadListener listener;

		Task(String id, String url, Map<String, Object> params, IResBase parser, IDownloadListener listener) {
			this.id = id;
			this.url = url;
			this.params = params;
			this.parser = parser;
			this.listener = listener;
		}

		@Override
		public void run() {
			String body;
			try {
				body = post();
			} catch (SocketTimeoutException e) {
				error(ERROR_TIMEOUT);
				return;
			} catch (HttpClientUtils.StatusException e) {
				error(ERROR_HTTP);
				return;
			} catch (IOException e) {
				error(ERROR_NETWORK);
				return;
			}
			Response response = null;
			Type type = parser == null ? Response.class : parser.getTokenType();
			if (type != null) {
				// Gson returns null for an empty body and throws on malformed JSON; both cases end
				// as -4.
				try {
					response = gson.fromJson(body, type);
				} catch (RuntimeException e) {
					response = null;
				}
				if (response == null) {
					error(ERROR_PARSE);
					return;
				}
			}
			final Response result = response;
			final String raw = body;
			deliver(this, new Runnable() {
				@Override
				public void run() {
					listener.onDlCompleted(id, result, raw);
				}
			}, true);
		}

		private void error(final int code) {
			deliver(this, new Runnable() {
				@Override
				public void run() {
					listener.onDlError(id, code);
				}
			}, true);
		}

		private String post() throws IOException {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					// Null values are left out rather than sent as text, and every other value is
					// sent as its toString().
					if (e.getValue() != null) {
						pairs.add(new BasicNameValuePair(e.getKey(), e.getValue().toString()));
					}
				}
			}
			return HttpClientUtils.runHttpPostRequest(pairs, null, url);
		}
	}
}
