/*
 * Exercises the wallet's withdrawal path and its two preconditions. withdrawFromWallet goes from
 * the me tab to the wallet, picks "提现" from its title menu and returns the intent of whatever
 * screen that starts. The tests show three outcomes: the card screen when the user has no bank
 * card, the password screen when there is no withdrawal password, and WithdrawActivity otherwise.
 * The last test picks a second card through SelectBankCardActivity, tries amounts the balance
 * can't cover and a wrong password, then checks the balance and the new record in a fresh wallet.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.BankCardActivity;
import com.obvivan.salehelper.manage.activitys.PersonWalletActivity;
import com.obvivan.salehelper.manage.activitys.SelectBankCardActivity;
import com.obvivan.salehelper.manage.activitys.WithdrawActivity;
import com.obvivan.salehelper.manage.activitys.WithdrawPassActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Credits withdrawn to a card with the withdrawal password, and what comes first without them. */
public class WithdrawTest extends MeTests {

	/** The wallet's menu "提现": the screen it opens. */
	private Intent withdrawFromWallet() {
		PersonWalletActivity w = fromTab(meTab(null), R.id.person_wallet_layout, PersonWalletActivity.class);
		w.findViewById(R.id.title_operate_img).performClick();
		choose("提现");
		ShadowActivity s = shadowOf(w);
		// Choosing the item leads to a backend check before anything starts, so the started
		// activity is polled for before it is taken.
		await(() -> s.peekNextStartedActivity() != null);
		return s.getNextStartedActivity();
	}

	@Test
	public void withoutACardTheWalletOpensTheCards() {
		login("zhangwei", "123456");
		// Clearing the whole table removes every user's cards, so the signed-in user has none.
		backend.store.all("bankCards").clear();
		assertEquals(BankCardActivity.class.getName(), withdrawFromWallet().getComponent().getClassName());
		// The toast is awaited after the intent is checked; both come from the same refusal.
		awaitToast("请先绑定银行卡");
	}

	@Test
	public void withoutAWithdrawalPasswordTheWalletOpensThePasswords() {
		login("liuyang", "123456");
		// The user signed in here has no withdrawal password on the backend, so the wallet opens
		// the password screen and says why.
		assertEquals(WithdrawPassActivity.class.getName(), withdrawFromWallet().getComponent().getClassName());
		awaitToast("请先设置提现密码");
	}

	@Test
	public void creditsGoToThePickedCardWithTheWithdrawalPassword() {
		login("zhangwei", "123456");
		// A second card for user 4 is inserted so the picker offers one that is not the default.
		backend.store.insert("bankCards", Store.rec("userId", 4, "bankid", 5, "bankName", "招商银行", "bankIcon", "",
				"account", "6225880123456789", "type", 1, "name", "张伟"));
		WithdrawActivity a = start(WithdrawActivity.class, withdrawFromWallet());
		// The withdrawal screen first shows the card already on file, not the inserted one.
		await(() -> texts(a.findViewById(R.id.withdraw_account_layout)).contains("中国工商银行\n尾号5678\n"));
		a.findViewById(R.id.withdraw_account_layout).performClick();
		Intent select = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectBankCardActivity cards = start(SelectBankCardActivity.class, select);
		ListView list = (ListView) cards.findViewById(R.id.common_list_view);
		await(() -> rows(list).contains("尾号6789"));
		// Position 2 is the inserted card's row; clicking it sets the picker's result intent.
		list.performItemClick(null, 2, 0);
		// The picker's result is handed back to the waiting screen by hand, since the two
		// activities were started separately.
		shadowOf(a).receiveResult(select, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
		assertTrue(texts(a.findViewById(R.id.withdraw_account_layout)).contains("招商银行\n尾号6789\n"));

		// 99999999999 is beyond the range of a Java int, and the screen must still refuse it with
		// the same message as any amount above the balance.
		type(a, R.id.withdraw_credits, "99999999999");
		a.findViewById(R.id.withdraw_confirm).performClick();
		awaitToast("可提现积分不足");
		ShadowToast.reset(); // the next refusal says the same
		// 1300 is more than the 1210 available, 1200 plus the day's sign-in credit.
		type(a, R.id.withdraw_credits, "1300");
		a.findViewById(R.id.withdraw_confirm).performClick();
		awaitToast("可提现积分不足");
		type(a, R.id.withdraw_credits, "200");
		a.findViewById(R.id.withdraw_confirm).performClick();
		// pay types into the password dialog that the confirm button opened.
		pay("111111");
		awaitToast("提现密码错误");
		// A wrong password leaves the amount in place, so confirming again reopens the dialog.
		a.findViewById(R.id.withdraw_confirm).performClick();
		pay("654321");
		awaitToast("提现成功");
		assertTrue(a.isFinishing());
		assertEquals(1010L, user(4).get("credit")); // 1200, +10 signing in today, -200

		// A new wallet screen is started to read the balance and records after the withdrawal.
		PersonWalletActivity w = start(PersonWalletActivity.class, null);
		ListView records = (ListView) w.findViewById(R.id.person_wallet_list);
		await(() -> "1010".equals(((TextView) w.findViewById(R.id.person_wallet_money)).getText().toString())
				&& rows(records).contains("提现\n招商银行(尾号6789)\n"));
		assertTrue(rows(records).contains("-200\n"));
	}
}
