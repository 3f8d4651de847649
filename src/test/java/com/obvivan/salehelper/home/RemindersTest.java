/*
 * Sets follow-up reminders on customers directly in the backend store, then checks how the home
 * tab counts them and how FollowRemindListActivity groups them. Due customers go in group 0 and
 * overdue ones in group 1, with the days late. The overdue group holds only 张丽, because 李强 was
 * followed up after his reminder. list() reaches the ExpandableListView inside the pull-to-refresh
 * wrapper. A user with no reminders gets the empty view.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.FollowRemindListActivity;

import org.junit.Test;

import backend.Customers;
import backend.Store;
import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;

public class RemindersTest extends HomeTests {

	static ExpandableListView list(FollowRemindListActivity a) {
		return ((PullToRefreshExpandableListView) a.findViewById(R.id.reminder_listView)).getRefreshableView();
	}

	@Test
	public void dueAndOverdueCustomersOpenTheirDetail() throws Exception {
		login("zhangwei", "123456");
		// Times are Unix seconds, the unit the returnTime strings are written in.
		long now = System.currentTimeMillis() / 1000;
		// reminders he set earlier: 王芳 for now, 张丽 three days ago, 李强 yesterday but followed up since
		Customers.find(backend.store, 1).putAll(Store.rec("openReturnTime", 1, "returnTime", String.valueOf(now)));
		// Three days back is 3 × 86400 = 259200 seconds, which the overdue row shows as 3天.
		Customers.find(backend.store, 3).putAll(Store.rec("openReturnTime", 1, "returnTime", String.valueOf(now - 3 * 86400)));
		Customers.find(backend.store, 2).putAll(Store.rec("openReturnTime", 1, "returnTime", String.valueOf(now - 86400)));
		// This record for customer 2 is an hour old, later than his reminder of a day ago, so he
		// is not counted as overdue.
		backend.store.insert("records", Store.rec("customerId", 2, "type", 3, "recodeTime", String.valueOf(now - 3600)));
		FragmentActivity home = home();
		assertTrue(texts(home.findViewById(R.id.ll_content)).contains("1\n跟进提醒\n"));
		FollowRemindListActivity screen = open(home, "跟进提醒", FollowRemindListActivity.class);
		ExpandableListView list = list(screen);
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertTrue(texts(list.getExpandableListAdapter().getChildView(0, 0, false, null, list)).startsWith("王芳\n有意向\n中\n13800000001\n跟进时间\n"));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		assertTrue(texts(list.getExpandableListAdapter().getChildView(1, 0, true, null, list)).startsWith("张丽\n已认筹\n"));
		assertTrue(texts(list.getExpandableListAdapter().getChildView(1, 0, true, null, list)).endsWith("逾期时间\n3天\n"));

		// Flat positions run group 0, 王芳, group 1, 张丽, so position 3 opens customer 3.
		list.performItemClick(null, 3, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomerInfoActivity0.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getBundleExtra("bundle").getString("ID"));
	}

	@Test
	public void withNothingToFollowUpTheListSaysSo() throws Exception {
		login("liuyang", "123456");
		FollowRemindListActivity screen = open(home(), "跟进提醒", FollowRemindListActivity.class);
		await(() -> screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		// The due group has no rows either.
		assertEquals(0, list(screen).getExpandableListAdapter().getChildrenCount(0));
	}
}
