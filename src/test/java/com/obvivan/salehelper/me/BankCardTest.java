/*
 * Works the bank-card screens against the test backend: the card list, the checks in
 * AddBankCardActivity in the order it makes them, a bank picked from SelectBankActivity, and a
 * card deleted from the list's menu. bind() fills in the number and the name and confirms. The
 * chosen bank reaches the add screen only through the result that the test hands to it.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AddBankCardActivity;
import com.obvivan.salehelper.manage.activitys.BankCardActivity;
import com.obvivan.salehelper.manage.activitys.SelectBankActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cards list, a card added with a bank of the catalogue (refused as checked), a card deleted. */
public class BankCardTest extends MeTests {

	private static void bind(Activity add, String number, String name) {
		type(add, R.id.add_bank_card_num, number);
		type(add, R.id.add_bank_person_name, name);
		add.findViewById(R.id.add_bank_confirm).performClick();
	}

	@Test
	public void aCardIsAddedWithABankOfTheCatalogueAndDeleted() {
		login("zhangwei", "123456");
		BankCardActivity cards = start(BankCardActivity.class, null);
		ListView list = (ListView) cards.findViewById(R.id.person_bank_list_view);
		await(() -> rows(list).contains("中国工商银行\n尾号5678\n"));

		cards.findViewById(R.id.person_bank_add).performClick();
		AddBankCardActivity add = start(AddBankCardActivity.class, shadowOf(cards).getNextStartedActivity());
		bind(add, "6225880123456789", "张伟");
		// No bank has been chosen yet, and this check comes before the name and number checks.
		awaitToast("请选择银行卡类型");
		add.findViewById(R.id.add_bank_type_layout).performClick();
		Intent select = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectBankActivity banks = start(SelectBankActivity.class, select);
		ListView catalogue = (ListView) banks.findViewById(R.id.select_bank_list);
		await(() -> rows(catalogue).contains("中国工商银行\n中国建设银行\n中国农业银行\n中国银行\n招商银行\n"));
		// Position 5 picks 招商银行, which the add screen then shows.
		catalogue.performItemClick(null, 5, 0);
		await(banks::isFinishing);
		// The picker's result is handed over with receiveResult, since Robolectric does not return
		// it by itself.
		shadowOf(add).receiveResult(select, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertTrue(texts(add.findViewById(R.id.add_bank_type_layout)).contains("招商银行"));

		bind(add, "6225880123456789", "");
		awaitToast("请输入用户姓名");
		// A short number with a space fails the format check.
		bind(add, "6225 88", "张伟");
		awaitToast("银行卡号格式不正确");
		bind(add, "6225880123456789", "张伟");
		awaitToast("绑定成功");
		assertTrue(add.isFinishing());

		BankCardActivity again = start(BankCardActivity.class, null);
		ListView list2 = (ListView) again.findViewById(R.id.person_bank_list_view);
		// The new card is shown by its last four digits, 6789 of 6225880123456789.
		await(() -> rows(list2).contains("中国工商银行\n尾号5678\n招商银行\n尾号6789\n"));
		list2.performItemClick(null, 1, 0);
		// Tapping a row opens an alert dialog list, and its item 0 deletes the card.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		awaitToast("删除成功");
		await(() -> !rows(list2).contains("尾号5678"));
		assertTrue(rows(list2).contains("招商银行\n尾号6789\n"));
		// The delete reaches the store too, leaving only the new card.
		assertEquals(1, backend.store.all("bankCards").size());
	}
}
