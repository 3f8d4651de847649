/*
 * Sets a withdrawal password through the SMS-code screen and then changes it, checking both the
 * app's flag and the value the backend stores. open enters UpdatePayActivity from a row of
 * WithdrawPassActivity's list. expect checks the title of the latest pay-password dialog before
 * typing into it, so each call asserts one dialog in the order they appear.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.UpdatePayActivity;
import com.obvivan.salehelper.manage.activitys.WithdrawPassActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A withdrawal password set with the SMS code (a wrong code refused), then changed. */
public class PayPasswordTest extends MeTests {

	/** WithdrawPassActivity's list: its rows, and the screen its row opens. */
	private static UpdatePayActivity open(String rows, int row) {
		// Started with no intent; the list's rows depend on whether the signed-in user already has
		// a withdrawal password.
		WithdrawPassActivity p = start(WithdrawPassActivity.class, null);
		ListView list = (ListView) p.findViewById(R.id.common_list_view);
		assertTrue(rows(list).contains(rows));
		// Both uses click position 1; the row text checked just before tells which action that
		// position is.
		list.performItemClick(null, row, 0);
		return start(UpdatePayActivity.class, shadowOf(p).getNextStartedActivity());
	}

	private static void expect(String title, String pwd) {
		// Only the most recent dialog is inspected, so each call must come after the dialog it
		// expects has been shown.
		assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_title)).getText().toString());
		pay(pwd);
	}

	@Test
	public void aWithdrawalPasswordIsSetWithTheSmsCodeAndThenChanged() {
		login("liuyang", "123456");
		UpdatePayActivity set = open("设置提现密码\n", 1);
		TextView get = (TextView) set.findViewById(R.id.update_pay_pass_get_verify_code);
		get.performClick();
		// The code button counts down after a successful send, so its text tells the test that the
		// request went through.
		await(() -> get.getText().toString().endsWith("后重新获取"));
		type(set, R.id.update_pay_pass_input_code, "000000");
		set.findViewById(R.id.update_pay_pass_next).performClick();
		awaitToast("验证码错误");
		// The right code is read from the backend's "paySmsCodes" table by its "type" of "4", the
		// record the send created.
		type(set, R.id.update_pay_pass_input_code, String.valueOf(backend.store.first("paySmsCodes", "type", "4").get("code")));
		set.findViewById(R.id.update_pay_pass_next).performClick();
		expect("请输入提现密码", "222222");
		expect("请再次输入提现密码", "222222");
		awaitToast("设置成功");
		assertTrue(User.isSetWithdrawPwd());
		assertEquals("222222", user(5).get("withdrawPwd"));

		UpdatePayActivity change = open("修改提现密码\n", 1);
		expect("请输入原提现密码", "222222");
		expect("请输入提现密码", "333333");
		expect("请再次输入提现密码", "333333");
		// Both the stored value and the screen's closing are polled, since the change completes
		// asynchronously.
		await(() -> "333333".equals(user(5).get("withdrawPwd")) && change.isFinishing());
	}
}
