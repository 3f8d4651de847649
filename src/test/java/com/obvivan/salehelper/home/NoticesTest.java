/*
 * Checks that the 通知提醒 row on the home tab shows a count of 1 above its label and that the notice
 * list holds the single assignment notice. After the home screen is paused and resumed, the count
 * is gone and the label stays.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.MessageListActivity;

import org.junit.Test;

public class NoticesTest extends HomeTests {

	@Test
	public void readingTheNoticesClearsTheirCount() throws Exception {
		login("zhangwei", "123456");
		FragmentActivity home = home();
		assertTrue(texts(home.findViewById(R.id.ll_content)).contains("1\n通知提醒\n"));
		MessageListActivity screen = open(home, "通知提醒", MessageListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.notice_listview);
		await(() -> rows(list) == 1);
		assertTrue(items(list).contains("客户分配通知\n"));
		assertTrue(items(list).contains("销售经理李红给您分配了新客户，请及时跟进。\n"));

		// A pause and resume of the home host lets the tab load its counts again.
		homeHost.pause().resume();
		await(() -> !texts(home.findViewById(R.id.ll_content)).contains("1\n通知提醒\n"));
		assertTrue(texts(home.findViewById(R.id.ll_content)).contains("通知提醒\n"));
	}
}
