package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.support.WithBackend;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the detail tests share: screens started as the app starts them, taps, dialogs and the store. */
abstract class DetailTests extends WithBackend {

	private final List<ActivityController<?>> started = new ArrayList<>();

	/** Destroys the screens (their fragments leave the EventBus). */
	@After
	public void destroyScreens() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	/** The screen is left for another one and comes back (onPause, onResume). */
	void comeBack(Activity a) {
		for (ActivityController<?> c : started) {
			if (c.get() == a) {
				c.pause().resume();
			}
		}
		idle();
	}

	/** Starts the screen that the activity asked for, checking its class. */
	<T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The customer detail as every customer list opens it (BaseActivity.startActivity with "ID"). */
	CustomerInfoActivity0 detail(int id) {
		Bundle bundle = new Bundle();
		bundle.putString("ID", String.valueOf(id));
		CustomerInfoActivity0 a = start(CustomerInfoActivity0.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity0.class).putExtra("bundle", bundle));
		await(() -> a.findViewById(com.obvivan.salehelper.manage.R.id.stage_item) != null);
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Map<String, Object> customer(int id) {
		return backend.store.find("customers", id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Waits until a toast with this text has been shown (in this test). */
	static void awaitToast(String text) {
		await(() -> ShadowToast.showedToast(text));
	}

	/** Taps the view, waits for the pop-up list (android AlertDialog) it opens and taps the item. */
	static void pick(View v, int which) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static View findShown(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findShown(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the text in the latest dialog (JDialog lists, the library's AlertDialog buttons). */
	static void tapDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = findShown(d.getWindow().getDecorView(), text);
		assertNotNull("no " + text, v);
		v.performClick();
		idle();
	}

	/** The texts shown in a view tree (attached or not), one line each. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The rows of a list without its header and footers. */
	static BaseAdapter rows(ListView list) {
		return (BaseAdapter) (list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
	}

	/** The texts of one row as the list's adapter draws it. */
	static String row(ListView list, int position) {
		return texts(rows(list).getView(position, null, list));
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
