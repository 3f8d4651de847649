package com.obvivan.salehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obvivan.salehelper.dialog.DownLoadDialog;
import com.obvivan.salehelper.manage.IntroductionActivity;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.WelcomeActivity;
import com.obvivan.salehelper.support.WithBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Map;

import backend.Store;

/** The launcher: the update check (job 1) and the first run's introduction (job 2). */
public class WelcomeTest extends WithBackend {

	/** Starts the launcher; its splash shows once the version check has answered with the update dialog. */
	static WelcomeActivity launchWithUpdateDialog() {
		// the splash animation waits for the reply (Robolectric would otherwise run it at once)
		ShadowChoreographer.setPaused(true);
		// Only onCreate runs here, so the dialog can appear while the splash stays held by the
		// paused Choreographer.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).create();
		long end = System.currentTimeMillis() + 10000;
		// Polls until a dialog exists and is showing. Each idle() runs the main looper's queued
		// tasks without moving its clock, and the 20 ms sleep gives the backend's reply time to
		// arrive; after 10 s the assertion fails.
		while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Unpausing before start/resume/visible lets the splash animation run once the activity is
		// shown.
		ShadowChoreographer.setPaused(false);
		return c.start().resume().visible().get();
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalledOrExitsWhenItMustBe() {
		// 1.10 is newer than the app's 1.4 (number by number, not as text)
		Map<String, Object> v = backend.store.insert("versions", Store.rec("app_name", "salehelper_manage",
				"version_name", "1.10", "download_url", "http://app.example/download/salehelper_manage.apk",
				"must_update", 1));
		// With must_update 1, cancelling is expected to kill the process and finish the launcher,
		// not move on.
		WelcomeActivity a = launchWithUpdateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancel).performClick();
		await(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(a.isFinishing());

		// cancel goes on
		v.put("must_update", 0);
		// This launch relies on the record changed through v, now with must_update 0.
		a = launchWithUpdateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancel).performClick();
		// This test saw no introduction before, so cancelling leads to IntroductionActivity.
		assertEquals(IntroductionActivity.class.getName(), awaitStarted(a).getComponent().getClassName());

		// Storage is marked mounted before the second button is tapped, the state in which the
		// download is expected to go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = launchWithUpdateDialog();
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.alert_buttons)).getChildAt(1).performClick();
		// The update dialog has been replaced as the latest dialog by the download progress
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadDialog);
		Intent install = awaitStarted(a);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file is named after the last part of download_url, and the next check requires that
		// something was actually written to it.
		assertTrue(install.getData().getPath().endsWith("/salehelper_manage.apk"));
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void theFirstRunShowsTheIntroductionThenTheLogin() {
		// No version was added, so the launcher goes straight on to the introduction without an
		// update dialog.
		WelcomeActivity a = Robolectric.setupActivity(WelcomeActivity.class);
		Intent intro = awaitStarted(a);
		assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(a.isFinishing());

		IntroductionActivity i = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
		ViewPager pager = (ViewPager) i.findViewById(R.id.introduction_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the third page without animation; idle() then lets the pager add that page's
		// fragment.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// This is the tag FragmentPagerAdapter gives the fragment at position 2 of this pager.
		View page3 = i.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.introduction_pager + ":2").getView();
		page3.findViewById(R.id.introduction_tv).performClick();
		// The start is checked at once, with no polling, because the tap starts LoginActivity
		// synchronously.
		assertEquals(LoginActivity.class.getName(), shadowOf(i).getNextStartedActivity().getComponent().getClassName());
		assertTrue(i.isFinishing());

		// the next start skips the introduction
		Intent login = awaitStarted(Robolectric.setupActivity(WelcomeActivity.class));
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
