/*
 * Tops up the call balance through the title menu of SavingCallActivity. menu() chooses an option
 * there and starts the screen it asks for. Credits must come in multiples of 100, and the
 * remaining credits are shown while they are typed. A recharge card is refused with a wrong
 * password and refused again once it has been used. shows() waits for the balance text, and a new
 * screen at the end reads the total after both top-ups.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.activitys.PointRechargeActivity;
import com.obvivan.salehelper.manage.activitys.SavingCallActivity;
import com.obvivan.salehelper.manage.activitys.SavingRechargeActivity;

import org.junit.Test;

/** The call balance, topped up with credits and with a recharge card, which works once. */
public class CallBalanceTest extends MeTests {

	private static void shows(Activity s, String balance) {
		await(() -> balance.equals(((TextView) s.findViewById(R.id.saving_call_balance)).getText().toString()));
	}

	private static <T extends Activity> T menu(Activity s, String option, Class<T> screen) {
		s.findViewById(R.id.title_operate).performClick();
		choose(option);
		return start(screen, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void theBalanceGrowsByCreditsAndByACardUsedOnce() {
		login("zhangwei", "123456");
		SavingCallActivity s = fromTab(meTab(null), R.id.person_call_layout, SavingCallActivity.class);
		shows(s, "50.0");
		PointRechargeActivity p = menu(s, "积分充值", PointRechargeActivity.class);
		type(p, R.id.et_point_recharge_input, "250");
		p.findViewById(R.id.btn_recharge_confirm).performClick();
		// 250 is not a multiple of 100, so nothing is spent.
		awaitToast("积分必须为100的倍数");
		type(p, R.id.et_point_recharge_input, "300");
		// The app's own count leaves out today's +10 held in the store, so 1200 - 300 shows as 900
		// here.
		assertEquals("900", ((TextView) p.findViewById(R.id.tv_point_recharge_remain)).getText().toString());
		p.findViewById(R.id.btn_recharge_confirm).performClick();
		awaitToast("充值成功");
		assertTrue(p.isFinishing());
		assertEquals(900, User.getCredits());
		assertEquals(910L, user(4).get("credit")); // 1200, +10 signing in today, -300

		SavingRechargeActivity r = menu(s, "充值卡充值", SavingRechargeActivity.class);
		type(r, R.id.saving_recharge_card, "880000000001");
		type(r, R.id.saving_recharge_pass, "111111");
		r.findViewById(R.id.saving_recharge_confirm).performClick();
		awaitToast("卡号或密码错误");
		type(r, R.id.saving_recharge_pass, "246810");
		r.findViewById(R.id.saving_recharge_confirm).performClick();
		awaitToast("充值成功");
		// Confirming the same card a second time, with the right password, is refused.
		r.findViewById(R.id.saving_recharge_confirm).performClick();
		awaitToast("该充值卡已使用");
		shows(start(SavingCallActivity.class, null), "103.0");
	}
}
