/*
 * Drives LoginActivity and its fragments against the test backend. open keeps the built activity
 * in the activity field, which page and typeAndLogIn then use. page runs pending main-looper work
 * so fragment transactions are committed, checks which fragment sits in R.id.content and returns
 * that container. The tests cover field checks that stop a request, a wrong then a right password
 * and the remembered account, the wait for a push registration id, and a password reset by SMS
 * code that ends in a new login.
 */
package com.obvivan.salehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obvivan.salehelper.db.AccountManage;
import com.obvivan.salehelper.fragment.login.ForgetPassFragment;
import com.obvivan.salehelper.fragment.login.LoginFragment;
import com.obvivan.salehelper.fragment.login.SetLoginPassFragment;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.WelcomeActivity;
import com.obvivan.salehelper.support.WithBackend;
import com.obvivan.salehelper.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** The login screen (job 3, and its field checks) and the forgotten password (job 4). */
public class LoginTest extends WithBackend {

	/**
	 * Set by open and by the last test directly, so the helpers always work on the screen built
	 * most recently.
	 */
	LoginActivity activity;

	LoginActivity open(Intent intent) {
		// setup runs create, start and resume and makes the activity visible, so its views can be
		// clicked at once.
		return activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** The page ViewController shows in R.id.content. */
	View page(Class<?> type) {
		// Fragment replacements are posted to the main looper; without idling, the previous page
		// would still be found.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(type, activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
		return activity.findViewById(R.id.content);
	}

	void typeAndLogIn(String user, String pwd) {
		page(LoginFragment.class);
		// logIn types into the page now shown, so the login fragment is checked to be current
		// first.
		logIn(activity, user, pwd);
	}

	static void awaitToast(String text) {
		// Polls because the answer to a login request arrives after the click returns.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theFieldsAreCheckedBeforeAnyRequest() {
		View page = open(new Intent().putExtra("showBack", true)).findViewById(R.id.content);
		// The showBack extra makes the back arrow visible; without it the arrow is INVISIBLE.
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_login_back).getVisibility());
		EditText phone = (EditText) page.findViewById(R.id.et_phone);
		EditText pwd = (EditText) page.findViewById(R.id.et_pwd);
		// Each click stops at the first field that fails and sets an error on it, so the three
		// clicks walk the checks in order: phone present, password present, password at least 6
		// characters.
		page.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", phone.getError().toString());
		phone.setText("zhangwei");
		page.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", pwd.getError().toString());
		pwd.setText("12345");
		page.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能少于6位", pwd.getError().toString());
		// No toast at all shows that no request was answered.
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void aRightPasswordOpensTheMainScreenAndIsRemembered() {
		assertEquals(View.INVISIBLE, open(new Intent()).findViewById(R.id.iv_login_back).getVisibility());
		typeAndLogIn("zhangwei", "654321");
		// After a refusal the login page stays in place, so the next typeAndLogIn works on the
		// same fragment.
		awaitToast("用户名或密码错误");
		typeAndLogIn("zhangwei", "123456");
		assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("zhangwei", User.getUser());
		assertEquals("123456", User.getLocalPass());
		// The account is also saved in the local account table that AccountManage reads.
		assertEquals("zhangwei", new AccountManage(RuntimeEnvironment.getApplication()).query().get(0).getAccount());

		// With the first-run flag cleared and a remembered login, the welcome screen goes straight
		// to the main screen.
		PreferencesUtils.putBoolean("is_first_run", false);
		Intent next = awaitStarted(Robolectric.setupActivity(WelcomeActivity.class));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutAPushIdTheLoginWaitsForItUntilTheUserBacksOutOrLeaves() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing JPush's preferences removes its registration id, and the login waits for one.
		app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).edit().clear().commit();
		open(new Intent());
		typeAndLogIn("zhangwei", "123456");
		Dialog wait = ShadowDialog.getLatestDialog();
		// After four seconds of looper time the latest dialog is still this one, so no retry put
		// up another.
		wait.cancel(); // backed out: no more tries
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertSame(wait, ShadowDialog.getLatestDialog());
		typeAndLogIn("zhangwei", "123456");
		// Initialising JPush provides an id, and within three seconds of looper time the waiting
		// login goes on to the main screen.
		JPushInterface.init(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());

		// the screen is left while it waits
		app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).edit().clear().commit();
		ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		activity = left.get();
		typeAndLogIn("zhangwei", "123456");
		// Destroying the screen while it waits and then running four more seconds of queued work
		// must not throw.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		open(new Intent());
		page(LoginFragment.class).findViewById(R.id.tv_forget_pwd).performClick();
		View page = page(ForgetPassFragment.class);
		((EditText) page.findViewById(R.id.update_pay_pass_username)).setText("zhangwei");
		View getCode = page.findViewById(R.id.update_pay_pass_get_verify_code);
		getCode.performClick();
		// The code button is disabled while its countdown runs, which shows the send succeeded.
		await(() -> !getCode.isClickable());
		EditText code = (EditText) page.findViewById(R.id.update_pay_pass_input_code);
		code.setText("000000");
		page.findViewById(R.id.update_pay_pass_next).performClick();
		// The refusal is read right after the click, without polling.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		Object userId = backend.store.first("users", "user", "zhangwei").get("id");
		// The right code is the one the backend stored in "smsCodes" under this user's id.
		code.setText(String.valueOf(backend.store.first("smsCodes", "userId", userId).get("code")));
		page.findViewById(R.id.update_pay_pass_next).performClick();

		// A correct code replaces the page with SetLoginPassFragment.
		page = page(SetLoginPassFragment.class);
		((EditText) page.findViewById(R.id.person_update_pass_new)).setText("654321");
		((EditText) page.findViewById(R.id.person_update_pass_verify)).setText("654321");
		page.findViewById(R.id.person_update_pass_confirm).performClick();
		awaitToast("修改成功");

		// The old password must now be refused and the new one accepted.
		typeAndLogIn("zhangwei", "123456");
		awaitToast("用户名或密码错误");
		typeAndLogIn("zhangwei", "654321");
		assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
	}
}
