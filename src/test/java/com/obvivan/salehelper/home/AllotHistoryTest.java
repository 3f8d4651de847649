/*
 * Allots two customers as the director through Customers.allot, then opens the allot history from
 * the new-customers tile. The allot list must show both allotments, newest first, and the share
 * list must show its empty text.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AllotHistoryActivity;
import com.obvivan.salehelper.manage.activitys.HomeAcceptActivity;

import org.junit.Test;

import backend.Customers;
import backend.Store;

public class AllotHistoryTest extends HomeTests {

	@Test
	public void directorSeesWhatHeAllottedNewestFirst() throws Exception {
		login("lihong", "123456");
		Store s = backend.store;
		// User 2 is the allotter in both calls. Customer 13 is allotted second, so its row is
		// expected first.
		Customers.allot(s, s.find("users", 2), Customers.find(s, 12), s.find("users", 4));
		Customers.allot(s, s.find("users", 2), Customers.find(s, 13), s.find("users", 5));
		HomeAcceptActivity accept = open(home(), "新客户", HomeAcceptActivity.class);
		accept.findViewById(R.id.title_operate).performClick();
		AllotHistoryActivity history = next(accept, AllotHistoryActivity.class);
		ListView allotted = (ListView) history.findViewById(R.id.allot_history_list_allot);
		await(() -> rows(allotted) == 2);
		String shown = items(allotted);
		// The whole shown text is passed as the assertion message, so a failure prints what was
		// listed.
		assertTrue(shown, shown.indexOf("郑浩 被分配给了 刘洋") < shown.indexOf("吴婷 被分配给了 张伟"));

		history.findViewById(R.id.allot_history_share).performClick();
		ListView shared = (ListView) history.findViewById(R.id.allot_history_list_share);
		await(() -> items(shared).contains("暂无数据"));
	}
}
