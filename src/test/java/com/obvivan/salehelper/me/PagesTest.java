/*
 * Drives the settings side of the "me" area under Robolectric and checks what each screen loads or
 * shows. page reads the URL a screen's WebView last loaded and fetches its body, from the app's
 * packaged assets or over the network, so the tests assert on page text and not on WebView
 * rendering. The second test walks one path through settings: the help page, the about screen, two
 * update checks around a store insert, the download's install intent, then the feature page and
 * its offline fallback.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AboutUsActivity;
import com.obvivan.salehelper.manage.activitys.CalcuWebViewActivity;
import com.obvivan.salehelper.manage.activitys.SettingActivity;
import com.obvivan.salehelper.manage.activitys.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Store;

/** Jobs 8 and 11: the mortgage calculator, the help by role, the update check and the feature pages. */
public class PagesTest extends MeTests {

	/** The page a screen's WebView loaded, as the network (or the app's assets) gives it. */
	private static String page(Activity a) throws IOException {
		// Robolectric's WebView shadow only records the URL given to loadUrl and fetches nothing,
		// so the body is fetched here.
		String url = shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl();
		try (InputStream in = url.startsWith("file:///android_asset/")
				? RuntimeEnvironment.getApplication().getAssets().open(url.substring(22)) : new URL(url).openStream()) {
			// The whole stream is read and decoded as UTF-8, which the Chinese text the asserts
			// look for needs.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theCalculatorLoadsItsPage() throws IOException {
		login("zhangwei", "123456");
		// The calculator row of the me tab opens CalcuWebViewActivity; both its loaded page and
		// its own title bar are checked.
		CalcuWebViewActivity a = fromTab(meTab(null), R.id.rl_mine_calculator, CalcuWebViewActivity.class);
		assertTrue(page(a).contains("商业贷款计算器"));
		assertTrue(texts(a.findViewById(R.id.web_title)).contains("房贷计算器"));
	}

	@Test
	public void helpIsForTheRoleAndAboutChecksForAnUpdate() throws IOException {
		login("zhangwei", "123456");
		MainActivity m = meTab(null);
		// Settings is reached through the image button in the tab's title bar, and the intent that
		// click records is then launched by hand.
		m.findViewById(R.id.person_title).findViewById(R.id.title_operate_img).performClick();
		SettingActivity s = start(SettingActivity.class, shadowOf(m).getNextStartedActivity());
		assertTrue(page(fromTab(s, R.id.setting_questions_layout, WebViewActivity.class)).contains("积分怎么提现"));

		AboutUsActivity a = fromTab(s, R.id.setting_about_layout, AboutUsActivity.class);
		// The version shown here is the baseline that the later store insert has to beat.
		assertTrue(texts(a.findViewById(R.id.tv_version)).contains("v1.4"));
		a.findViewById(R.id.rl_updatebanben).performClick();
		// With no newer row in the "versions" table the check answers with a dialog, and the
		// status text beside the row changes to match.
		awaitDialog("没有新版本!");
		assertEquals("已是最新版本", ((TextView) a.findViewById(R.id.tv_updateversion)).getText().toString());
		choose("确定");
		// 1.10 is newer than the app's 1.4 (number by number, not as text)
		backend.store.insert("versions", Store.rec("app_name", "salehelper_manage", "version_name", "1.10",
				"download_url", "http://app.example/download/salehelper_manage.apk", "must_update", 0));
		a.findViewById(R.id.rl_updatebanben).performClick();
		awaitDialog("有新版本,请注意更新!");
		assertEquals("有新版本1.10", ((TextView) a.findViewById(R.id.tv_updateversion)).getText().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage for the download
		choose("更新");
		ShadowActivity shadow = shadowOf(a);
		// The download runs off the main thread, so the test polls until the install screen's
		// start has been recorded.
		await(() -> shadow.peekNextStartedActivity() != null);
		Intent install = shadow.getNextStartedActivity();
		// The package-archive MIME type is what makes the system treat the intent as an APK
		// install.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("salehelper_manage.apk"));

		WebViewActivity w = fromTab(a, R.id.rl_functionintro, WebViewActivity.class);
		assertTrue(page(w).contains("置业顾问功能介绍"));
		// without the network it shows the feature page it carries
		WebView web = (WebView) w.findViewById(R.id.web);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; calling the client's handler directly simulates a
		// failed load of the URL just loaded.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
		assertEquals("file:///android_asset/gnjs_02.html", shadowOf(web).getLastLoadedUrl());
	}
}
