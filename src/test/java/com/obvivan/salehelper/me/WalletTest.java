/*
 * Checks the wallet screens' totals, their record lists and their paging. count reads the adapter
 * inside the HeaderViewListAdapter, so header and footer views the ListView adds are not counted.
 * Both tests insert 25 extra records, then select row 20 and wait for a second page to be appended
 * to a first page of 20 rows.
 */
package com.obvivan.salehelper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.PersonWalletActivity;
import com.obvivan.salehelper.manage.activitys.WalletDetailActivity;

import org.junit.Test;

import backend.Store;

/** The wallet's credits and records, a customer's records and a manager's payments page by page. */
public class WalletTest extends MeTests {

	static int count(ListView list) {
		// The cast holds only while the list has a header or footer view; otherwise getAdapter
		// returns the plain adapter and this throws ClassCastException.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void theWalletListsTheRecordsAndACustomersRecordsLoadPageByPage() {
		login("zhangwei", "123456");
		PersonWalletActivity w = fromTab(meTab(null), R.id.person_wallet_layout, PersonWalletActivity.class);
		TextView money = (TextView) w.findViewById(R.id.person_wallet_money);
		ListView list = (ListView) w.findViewById(R.id.person_wallet_list);
		// The balance text and the row count arrive asynchronously, so both are polled in one
		// condition.
		await(() -> "1210".equals(money.getText().toString()) && count(list) == 5); // signed in today: +10
		assertTrue(rows(list).contains("签到\n张伟\n") && rows(list).contains("+10\n成交奖励\n陈刚\n"));

		for (int i = 0; i < 25; i++) {
			// Each inserted record gets a distinct opTime, one second apart.
			backend.store.insert("creditRecords", Store.rec("userId", 4, "recId", 4, "name", "陈刚", "credit", 5,
					"op", 5, "opName", "跟进奖励", "opTime", String.valueOf(1400000000 + i)));
		}
		// Building the row view at adapter position 3 and clicking it runs that row's own
		// listener, which starts the detail screen with the row's recId.
		list.getAdapter().getView(3, null, list).performClick();
		Intent detail = shadowOf(w).getNextStartedActivity();
		assertEquals(4, detail.getIntExtra("recId", 0));
		WalletDetailActivity d = start(WalletDetailActivity.class, detail);
		ListView records = (ListView) d.findViewById(R.id.person_wallet_list);
		// Only a first page of 20 rows is loaded, though more records exist.
		await(() -> count(records) == 20);
		assertTrue(texts(d.findViewById(R.id.person_wallet_title)).contains("陈刚"));
		assertTrue(rows(records).contains("+800\n跟进奖励\n陈刚\n"));
		records.setSelection(20); // the last row
		// 26 is the 20 rows of the first page plus 6 from the second.
		await(() -> count(records) == 26);
	}

	@Test
	public void aManagersWalletShowsTheAccountBalanceAndThePaymentsPageByPage() {
		login("wangjg", "123456");
		for (int i = 0; i < 25; i++) {
			backend.store.insert("payRecords", Store.rec("customerId", 4, "managerId", 1, "rec_name", "客户" + i,
					"paymoneySum", 500, "paymoneyTime", String.valueOf(1460000000 + i)));
		}
		PersonWalletActivity w = fromTab(meTab(null), R.id.person_pay_money_layout, PersonWalletActivity.class);
		// The manager's layout row opens the same PersonWalletActivity, which here shows an
		// account balance in the money view.
		await(() -> "50000".equals(((TextView) w.findViewById(R.id.person_wallet_money)).getText().toString()));
		assertTrue(texts(w.getWindow().getDecorView()).contains("我的账户余额(元)\n50000\n"));
		// the payments, a second page appended
		ListView list = (ListView) w.findViewById(R.id.person_wallet_list);
		await(() -> count(list) == 20);
		list.setSelection(20);
		// 25 is 20 rows plus the 5 of the second page, so this manager's payments are just the 25
		// inserted.
		await(() -> count(list) == 25);
		assertTrue(rows(list).contains("客户24\n") && rows(list).contains("客户0\n"));
	}
}
