package com.obvivan.salehelper.me;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.SettingActivity;
import com.obvivan.salehelper.support.WithBackend;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Store;

/** What the "me" tests share: screens, typing, taps on a text, toasts, dialogs and list rows. */
abstract class MeTests extends WithBackend {

	private static final List<ActivityController<?>> started = new ArrayList<>();

	/** Starts a screen; the finished ones are ended first, as the system does. */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (started.get(i).get().isFinishing()) {
				started.remove(i).pause().stop().destroy();
			}
		}
		ActivityController<T> c = Robolectric.buildActivity(cls,
				intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
		started.add(c);
		return c.get();
	}

	/** The screens go as the system ends them, so the app's single fragments are free for the next test. */
	@After
	public void destroyScreens() {
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).pause().stop().destroy();
		}
		started.clear();
	}

	/** Back from the top screen: it finishes and the earlier one shows again. */
	static void back(Activity top, Activity earlier) {
		top.onBackPressed();
		for (ActivityController<?> c : started) {
			if (c.get() == earlier) {
				c.pause().resume();
			}
		}
	}

	/** MainActivity (as after a login) on its "me" tab, once today's sign-in (+10 credits) is done. */
	MainActivity meTab(Intent intent) {
		MainActivity m = start(MainActivity.class, intent);
		m.findViewById(R.id.tab_person).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String today = LocalDate.now().toString();
		await(() -> !backend.store.where("creditRecords", c -> Store.same(c.get("userId"), User.getUserId())
				&& Store.same(c.get("opDate"), today) && "签到".equals(c.get("opName"))).isEmpty());
		return m;
	}

	/** The screen that a row of the "me" tab (or of another screen) opens. */
	static <T extends Activity> T fromTab(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		return start(screen, shadowOf(from).getNextStartedActivity());
	}

	static SettingActivity settings(MainActivity m) {
		m.findViewById(R.id.person_title).findViewById(R.id.title_operate_img).performClick();
		return start(SettingActivity.class, shadowOf(m).getNextStartedActivity());
	}

	Map<String, Object> user(int id) {
		return backend.store.find("users", id);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void awaitToast(String text) {
		await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** The texts of the visible views of a view tree, one line each. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts of a list's rows (header and footers included) as its adapter draws them. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(row == null ? "" : texts(row));
		}
		return sb.toString();
	}

	/** Waits for a dialog that shows this text. */
	static void awaitDialog(String text) {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
	}

	/** Taps an option of the latest dialog (a JDialog list). */
	static void choose(String option) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
	}

	/** Enters a password in the latest PayDialog and confirms it. */
	static void pay(String pwd) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_pay_pass_edit)).setText(pwd);
		d.findViewById(R.id.dialog_pay_confirm).performClick();
	}
}
