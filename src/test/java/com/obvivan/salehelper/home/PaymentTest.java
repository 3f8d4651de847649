/*
 * Follows a manager paying a waiting reward reached from the 新客户 row on the home tab. pay() taps
 * the first row, fills in the password in the pay dialog and confirms. A wrong password leaves the
 * row where it is. The right one removes the row and takes 5696 off the manager's prepaid balance
 * in the store. The payment then appears in the history screen opened from the title button.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.NoPaymentActivity;
import com.obvivan.salehelper.manage.activitys.PaymentHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends HomeTests {

	static void pay(ListView list, String pwd) {
		list.performItemClick(null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_pay_pass_edit)).setText(pwd);
		dialog.findViewById(R.id.dialog_pay_confirm).performClick();
	}

	@Test
	public void managerPaysAWaitingRewardWithThePayPassword() throws Exception {
		login("wangjg", "123456");
		NoPaymentActivity screen = open(home(), "新客户", NoPaymentActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.common_list_view);
		await(() -> rows(list) == 1);
		assertTrue(items(list).contains("推荐客户:陈刚\n置业顾问:张伟\n签约时间:05-12 10:00\n5696元"));

		// The wrong password is refused with a toast and the row stays; 123456 is the one that
		// goes through.
		pay(list, "111111");
		await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list));

		pay(list, "123456");
		await(() -> "付款成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 0);
		assertEquals(50000L - 5696, backend.store.find("users", 1).get("prepaidBalance"));

		screen.findViewById(R.id.title_operate).performClick();
		ListView paid = (ListView) next(screen, PaymentHistoryActivity.class).findViewById(R.id.common_list_view);
		await(() -> rows(paid) == 1);
		assertTrue(items(paid).contains("推荐客户:陈刚\n置业顾问:张伟\n"));
		assertTrue(items(paid).contains("5696元\n付款成功!"));
	}
}
