/*
 * Sends JPush notifications of several types into the app and records which EventBus events its
 * receiver posts and which screens a tap starts. The test registers itself on the default bus, so
 * each onEvent method adds its event's class to events. push delivers a notification, can send its
 * tap PendingIntent, and idles the main looper so posted work runs before the asserts. The shadow
 * ActivityManager's process list decides whether the app counts as in front or in the background.
 */
package com.obvivan.salehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.WelcomeActivity;
import com.obvivan.salehelper.support.WithBackend;
import com.obvivan.salehelper.utils.EventEntity;
import com.obvivan.salehelper.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/** Pushes reaching receiver/NotificationReceiver (job 7). */
public class PushTest extends WithBackend {

	/**
	 * The application context that every push and system service here goes through.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Event classes in the order the bus delivered them; the asserts compare whole lists and
	 * indexes.
	 */
	final List<Class<?>> events = new ArrayList<>();

	/**
	 * EventBus 2 finds subscriber methods by the name onEvent and their parameter type, so each
	 * event type needs its own public method.
	 */
	public void onEvent(EventEntity.ReceivedInfo e) {
		events.add(e.getClass());
	}

	public void onEvent(EventEntity.ReceivedMessage e) {
		events.add(e.getClass());
	}

	public void onEvent(EventEntity.OpenMessage e) {
		events.add(e.getClass());
	}

	public void onEvent(EventEntity.OtherLogin e) {
		events.add(e.getClass());
	}

	/**
	 * Unregistering after each test keeps this instance from receiving events later tests post on
	 * the shared default bus.
	 */
	@After
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/** A push of the type arrives; with open, the user then taps its notification. */
	void push(String type, boolean open) throws Exception {
		// deliverNotification returns the notification id, which locates it in the
		// NotificationManager shadow.
		int id = JPushInterface.deliverNotification(app, "售楼助手", "消息", "{\"type\":\"" + type + "\"}");
		if (open) {
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent tap = shadowOf(nm).getNotification(id).contentIntent;
			// Sending the content intent stands for the user's tap.
			tap.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushesPostTheScreensEventsOrOpenTheirScreens() throws Exception {
		EventBus.getDefault().register(this);
		push("101", true);
		// Before any login, neither a push nor its tap posts an event or opens a screen.
		assertEquals(Collections.emptyList(), events);
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		login("zhangwei", "123456");
		push("101", false);
		push("301", false);
		push("10001", true);
		// Type 101 posts ReceivedInfo and 301 ReceivedMessage; 10001 posts ReceivedInfo on arrival
		// and OpenMessage on the tap.
		assertEquals(List.of(EventEntity.ReceivedInfo.class, EventEntity.ReceivedMessage.class,
				EventEntity.ReceivedInfo.class, EventEntity.OpenMessage.class), events);

		// in the background a tap opens the app: the login screen after a forced logout
		ActivityManager.RunningAppProcessInfo front = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses().get(0);
		// front keeps the process first listed so it can be restored later; bg is a new entry
		// under the app's package name.
		ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
				null);
		// IMPORTANCE_CACHED makes the app's only listed process count as background.
		bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(bg));
		push("202", true);
		Intent welcome = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// A tap while in the background restarts from WelcomeActivity in a cleared task.
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		push("1001", true);
		// A forced-logout push tapped in the background opens the login screen directly and clears
		// the remember flag.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PreferencesUtils.getBoolean("is_remember", true));
		// No event was posted while the app was in the background.
		assertEquals(4, events.size());

		// in front, a forced logout is posted for the main screen's dialog
		PreferencesUtils.putBoolean("is_remember", true);
		// The remember flag is set again so the next step can show it being cleared, and the front
		// process is put back.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(front));
		push("1001", false);
		// In front, the forced logout posts OtherLogin instead of opening a screen.
		assertEquals(EventEntity.OtherLogin.class, events.get(4));
		assertFalse(PreferencesUtils.getBoolean("is_remember", true));
	}
}
