package com.obvivan.salehelper.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivan.salehelper.entity.IResBase;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.http.UrlConfig;
import com.obvivan.salehelper.manage.Constants;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.utils.PreferencesUtils;

import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the Robolectric tests: each test gets a fresh backend stand-in on a free port, which the
 * app's http and https URLs reach through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		Backend.useProxy(backend.start(0));
		Backend.trustStandIn();
	}

	@After
	public void stopBackend() throws Exception {
		backend.stop();
		// Requests still under way when a test ends must not call back into the next test.
		Field tasks = DownloadManager.class.getDeclaredField("tasks");
		tasks.setAccessible(true);
		((Map<?, ?>) tasks.get(DownloadManager.getInstance())).clear();
		// The IM server's mailboxes live for the process; the next test starts with none.
		Field mailboxes = RongIMClient.class.getDeclaredField("mailboxes");
		mailboxes.setAccessible(true);
		((Map<?, ?>) mailboxes.get(null)).clear();
	}

	/** Runs the main looper (its clock keeps pace) until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What a DownloadManager task reported: the reply, or the error code. */
	public static class Reply {
		public Response response;
		public String result;
		public Integer error;
	}

	/** Runs one DownloadManager task and waits for its reply or error. */
	public static Reply call(String url, Map<String, Object> params, IResBase parser) {
		final Reply reply = new Reply();
		DownloadManager.getInstance().addDlTask("call", url, params, parser, new IDownloadListener() {
			public void onDlStart(String tag) {
			}

			public void onDlCompleted(String tag, Response response, String result) {
				reply.response = response;
				reply.result = result;
			}

			public void onDlError(String tag, int cause) {
				reply.error = cause;
			}
		});
		DownloadManager.getInstance().startDlTask("call");
		await(() -> reply.response != null || reply.error != null);
		return reply;
	}

	/** Logs in as a seed user and keeps the login as manage/LoginListener does. */
	public static ResPersonInfo login(String user, String pwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", user);
		map.put("user_pwd", pwd);
		map.put("login_origin", "0");
		Response base = call(UrlConfig.loginUrl, map, new ResPersonInfo()).response;
		assertTrue("login " + user, base != null && base.success);
		ResPersonInfo info = (ResPersonInfo) base.data;
		PreferencesUtils.putBoolean(Constants.IS_REMEMBER, true);
		PreferencesUtils.putString(Constants.TOKEN, base.token);
		User.setLocalPass(pwd);
		User.saveUserInfo(info);
		User.setPayPwd(!TextUtils.isEmpty(info.payPwd));
		User.setWithdraw(!TextUtils.isEmpty(info.withdrawPwd));
		PreferencesUtils.putString(Constants.RC_TOKEN, base.rc_token);
		return info;
	}

	/** Waits until that screen has started another; returns the Intent that it started. */
	public static Intent awaitStarted(Activity a) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Types a user and a password on the login screen and taps its login button. */
	public static void logIn(Activity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.et_phone)).setText(user);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** The view under v that shows this text. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view that shows this text. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text, v);
		v.performClick();
	}
}
