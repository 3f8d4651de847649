package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.support.WithBackend;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** What the home tests share: starting a screen, the rows of a list and taps on a text. */
abstract class HomeTests extends WithBackend {

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	protected ActivityController<MainActivity> homeHost;

	@After
	public void closeHome() {
		if (homeHost != null) {
			homeHost.pause().stop().destroy();
		}
	}

	/** MainActivity (as after a login) on its home tab, after the tab's first refresh from the server. */
	FragmentActivity home() {
		// as on a fresh install: no home rows kept from an earlier test (the dao outlives it)
		RongYunDataDao dao = RongYunDataDao.getInstance(RuntimeEnvironment.getApplication());
		dao.openDB();
		dao.getDB().delete("tablerongyun", null, null);
		homeHost = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentActivity main = homeHost.get();
		await(() -> texts(main.findViewById(R.id.ll_content)).contains("翠湖花园二期开盘公告"));
		return main;
	}

	/** A tap on the home row with this title (its swipe layout takes taps as touches), and the screen it starts. */
	static <T extends Activity> T open(FragmentActivity home, String title, Class<T> cls) {
		tapRow(home, title);
		return next(home, cls);
	}

	static void tapRow(FragmentActivity home, String title) {
		View row = find(home.findViewById(R.id.ll_content), title);
		while (!(row instanceof com.obvivan.salehelper.widgets.SwipeLayout)) {
			row = (View) row.getParent();
		}
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	/** The screen that the activity started last, started as the app started it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** A tap on the text in the dialog shown last. */
	static void tapDialog(String text) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** The rows of a list without its header and footers. */
	static int rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
	}

	/** The texts of the visible views of a view tree, one line each. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts of a list's items as its adapter draws them. */
	static String items(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}
}
