/*
 * Covers the account actions of the "me" tab against the test backend: adding a stored account and
 * switching back, the settings screen, and logging out with and without the server. tokenWorks()
 * asks the server's user-info call whether a token still works, which is how the tests show that a
 * switch or a logout ends the old session. network() swaps Robolectric's active network,
 * broadcasts the change and idles the main looper, so the app's receivers see it before the next
 * line runs. Screens are started by hand from the intents the app asked for.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.SettingActivity;
import com.obvivan.salehelper.manage.activitys.UserSwitchActivity;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** Jobs 9, 10 and 12: switching and adding accounts, the settings, logging out. */
public class AccountTest extends MeTests {

	@Test
	public void anAccountIsAddedAndTheStoredOnesAreSwitched() {
		login("zhangwei", "123456");
		UserSwitchActivity switcher = fromTab(meTab(null), R.id.rl_mine_account_manage, UserSwitchActivity.class);
		switcher.findViewById(R.id.btn_add_account).performClick();
		Intent add = shadowOf(switcher).getNextStartedActivity();
		// The add button opens the login screen with showBack set, unlike a plain start of
		// LoginActivity.
		assertTrue(add.getBooleanExtra("showBack", false));
		LoginActivity login = start(LoginActivity.class, add);
		logIn(login, "zhangwei", "123456");
		// Logging in again as 张伟 from that screen leads to MainActivity.
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		login = start(LoginActivity.class, null);
		logIn(login, "lihong", "123456");
		awaitStarted(login);

		switcher = fromTab(meTab(null), R.id.rl_mine_account_manage, UserSwitchActivity.class);
		ListView accounts = (ListView) switcher.findViewById(R.id.listView_switch);
		assertTrue(rows(accounts).contains("张伟\n翠湖花园\nzhangwei\n李红\n翠湖花园\nlihong\n"));
		// The token is kept before the switch so the old session can be tried on the server
		// afterwards.
		String lihongsToken = User.getToken();
		// Row 0 is taken to be 张伟's, which the name check right after confirms.
		accounts.performItemClick(null, 0, 0);
		Intent main = awaitStarted(switcher);
		assertEquals("张伟", User.getName());
		MainActivity m = meTab(main);
		assertTrue(texts(m.findViewById(R.id.person_face_layout)).contains("张伟\n置业顾问\n"));
		// Switching away ends 李红's session on the server, not only in the app.
		assertFalse(tokenWorks(lihongsToken));
	}

	private static boolean tokenWorks(String token) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		// Only the success flag of the reply is used, so a token the server rejects gives false.
		return call("http://app.server.example/SalesServers1_4/login/getUserInfo.do", map, new ResPersonInfo()).response.success;
	}

	/** The active network becomes one of that type, and the system tells the app. */
	private static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receivers now, so the next image load already sees the new network.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsSwitchPushAndImagesClearTheCacheAndCallTheHotline() throws Exception {
		login("zhangwei", "123456");
		SettingActivity s = settings(meTab(null));
		Context app = RuntimeEnvironment.getApplication();
		s.findViewById(R.id.setting_push_switch).performClick();
		assertTrue(JPushInterface.isPushStopped(app));
		s.findViewById(R.id.setting_push_switch).performClick();
		assertFalse(JPushInterface.isPushStopped(app));
		// Robolectric's network is a mobile one: images are fetched there only with the Wi-Fi setting off
		String face = "http://img.example/upload/face/staff.png?settings"; // in no other test's image caches
		// The setting starts on, as turning it off below shows, so on the mobile network this load
		// gives null.
		assertNull(ImageLoader.getInstance().loadImageSync(face));
		s.findViewById(R.id.setting_image_switch).performClick();
		assertFalse(PreferencesUtils.getBoolean("setting_wifi_image", true));
		assertNotNull(ImageLoader.getInstance().loadImageSync(face));
		// with it on, the loader follows each change of network
		s.findViewById(R.id.setting_image_switch).performClick();
		network(ConnectivityManager.TYPE_WIFI);
		// Each step uses its own URL, so a cached bitmap cannot hide whether this load was
		// allowed.
		assertNotNull(ImageLoader.getInstance().loadImageSync(face + "&wifi"));
		network(ConnectivityManager.TYPE_MOBILE);
		assertNull(ImageLoader.getInstance().loadImageSync(face + "&mobile"));
		network(ConnectivityManager.TYPE_WIFI);
		// The URL refused on mobile now loads, so the earlier refusal was not kept.
		assertNotNull(ImageLoader.getInstance().loadImageSync(face + "&mobile"));

		File image = new File(StorageUtils.getOwnCacheDirectory(app, "zhipu/manage/"), "face");
		// One file goes in the image cache folder and one is saved by FileUtis, so the clear is
		// seen to empty both.
		assertTrue(image.createNewFile());
		FileUtis.getInstance().save("{}", "home.json");
		s.findViewById(R.id.setting_clear_cache_layout).performClick();
		awaitToast("缓存已清空");
		assertFalse(image.exists());
		assertEquals(0, FileUtis.getInstance().getDir().list().length);

		s.findViewById(R.id.setting_service_phone_layout).performClick();
		awaitDialog("400-800-0000");
		// The permission is granted just before the confirm, so the confirm runs with it held.
		shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
		choose("确定");
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dashes of the number shown in the dialog are dropped in the tel: URI.
		assertEquals("tel:4008000000", call.getDataString());
	}

	@Test
	public void loggingOutEndsTheSessionAndOpensTheLoginScreen() {
		login("zhangwei", "123456");
		String token = User.getToken();
		MainActivity m = meTab(null);
		SettingActivity s = settings(m);
		logOut(s);
		assertTrue(m.isFinishing());
		// The local token is left as an empty string, and is_remember reads false.
		assertEquals("", User.getToken());
		assertFalse(PreferencesUtils.getBoolean("is_remember", true));
		// The server session ends as well.
		assertFalse(tokenWorks(token));
	}

	/**
	 * Holds the steps both logout tests share: the confirm dialog, the login screen being started
	 * and the settings screen finishing.
	 */
	private static void logOut(SettingActivity s) {
		s.findViewById(R.id.setting_exit).performClick();
		awaitDialog("您确认要退出客邦吗?");
		choose("确认");
		assertEquals(LoginActivity.class.getName(), awaitStarted(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void withoutTheNetworkLoggingOutStillLeavesForTheLoginScreen() {
		login("zhangwei", "123456");
		MainActivity m = meTab(null);
		SettingActivity s = settings(m);
		// With the backend stopped the logout call fails, yet the app still leaves and clears its
		// token, adding a network-error toast.
		backend.stop();
		logOut(s);
		awaitToast(s.getString(R.string.network_exception));
		assertTrue(m.isFinishing());
		assertEquals("", User.getToken());
	}
}
