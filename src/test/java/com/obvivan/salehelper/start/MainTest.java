/*
 * Starts MainActivity after a login and checks the daily sign-in, the chat login, tab switching,
 * the double back press and the forced-logout dialog. start builds the activity through setup with
 * an explicit intent. awaitDialog polls Robolectric's latest dialog until one different from the
 * given one is showing, so each step passes in the dialog it already saw. shownTab finds the
 * current tab as the first fragment that isn't hidden. The user record read from the store is
 * updated in place by the backend, so its credit can be compared before and after.
 */
package com.obvivan.salehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.fragments.CRMFragment;
import com.obvivan.salehelper.manage.fragments.HomeFragment;
import com.obvivan.salehelper.manage.fragments.MailListFragment;
import com.obvivan.salehelper.manage.fragments.PersonFragment;
import com.obvivan.salehelper.support.WithBackend;
import com.obvivan.salehelper.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

/** The main screen (job 5) and the forced logout's dialog (job 6). */
public class MainTest extends WithBackend {

	static ActivityController<MainActivity> start() {
		Context app = RuntimeEnvironment.getApplication();
		// Each call builds a new instance, which lets the first test start the screen a second
		// time.
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
	}

	static Dialog awaitDialog(Dialog before) {
		// Dialogs are compared by identity, so the same dialog shown again won't end the wait;
		// with null, any showing dialog does.
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static Fragment shownTab(MainActivity m) {
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			// Tabs are shown and hidden rather than replaced, so the one not hidden is the current
			// tab.
			if (!f.isHidden()) {
				return f;
			}
		}
		// Returns null when every fragment is hidden or none was added.
		return null;
	}

	@Test
	public void theTabsTheDailySignInTheChatAndBackTwice() {
		login("zhangwei", "123456");
		Map<String, Object> user = backend.store.first("users", "user", "zhangwei");
		// The store holds credit as an Integer; it is widened to long for the sums and compares
		// below.
		long credit = (Integer) user.get("credit");
		// Counts this user's credit records before the screen starts, for the +1 check after the
		// sign-in.
		int records = backend.store.where("creditRecords", r -> r.get("userId").equals(user.get("id"))).size();
		ActivityController<MainActivity> c = start();
		MainActivity m = c.get();
		Dialog sign = awaitDialog(null);
		assertEquals("+10积分", ((TextView) sign.findViewById(R.id.toast_tip2)).getText().toString());
		// The map fetched before start now holds the new credit, since the backend changed that
		// record in place.
		assertEquals(credit + 10, (long) (Integer) user.get("credit"));
		assertEquals(records + 1, backend.store.where("creditRecords", r -> r.get("userId").equals(user.get("id"))).size());
		// The chat client reports the signed-in user's id once its connection is made.
		await(() -> String.valueOf(User.getUserId()).equals(RongIMClient.getInstance().getCurrentUserId()));

		RadioGroup tabs = m.getRadioGroup();
		assertTrue(shownTab(m) instanceof HomeFragment);
		// Tab switches go through the group's listener and finish asynchronously, hence the polls.
		tabs.check(R.id.tab_customer);
		await(() -> shownTab(m) instanceof CRMFragment);
		tabs.check(R.id.tab_call);
		await(() -> shownTab(m) instanceof MailListFragment);
		tabs.check(R.id.tab_person);
		await(() -> shownTab(m) instanceof PersonFragment);

		m.onBackPressed();
		// The first back press only warns and leaves the screen running.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
		// The second back press finishes the screen and kills the process, which the shadow
		// records.
		await(() -> ShadowProcess.wasKilled(Process.myPid()));
		c.destroy();

		// the same day: no second sign-in
		ActivityController<MainActivity> again = start();
		long until = System.currentTimeMillis() + 1500;
		// Waits 1.5 seconds of wall-clock time so a sign-in request from the second start would
		// have had time to answer.
		await(() -> System.currentTimeMillis() > until);
		// The latest dialog is still the first start's sign-in dialog, and the credit has not
		// moved.
		assertEquals(sign, ShadowDialog.getLatestDialog());
		assertEquals(credit + 10, (long) (Integer) user.get("credit"));
		again.destroy();
	}

	@Test
	public void loggedInElsewhereOffersReLoginOrTheLoginScreen() {
		login("zhangwei", "123456");
		ActivityController<MainActivity> c = start();
		MainActivity m = c.get();
		Dialog sign = awaitDialog(null);
		// A push of type 1001 is what the main screen treats as a login elsewhere.
		JPushInterface.deliverNotification(m, "下线通知", "您的账号已在其他设备登录", "{\"type\":\"1001\"}");
		Dialog alert = awaitDialog(sign);
		// The remember flag is cleared as soon as the notice arrives.
		assertFalse(PreferencesUtils.getBoolean("is_remember", true));
		((LinearLayout) alert.findViewById(R.id.alert_buttons)).getChildAt(1).performClick();
		// The alert's second button logs in again with the current account and sets the remember
		// flag back.
		await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(PreferencesUtils.getBoolean("is_remember", false));
		assertEquals("zhangwei", User.getUser());

		JPushInterface.deliverNotification(m, "下线通知", "您的账号已在其他设备登录", "{\"type\":\"1001\"}");
		// The cancel button opens the login screen without its back arrow and finishes the main
		// screen.
		awaitDialog(alert).findViewById(R.id.alert_cancel).performClick();
		Intent login = awaitStarted(m);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("showBack", true));
		assertTrue(m.isFinishing());
		c.destroy();
	}
}
