/*
 * Drives the home tab's 新客户 row for two roles against the test backend. For a counsellor it shows
 * the customers allotted to him, and a row opens that customer's detail. For a director it shows
 * the waiting customers, each handled through a 马上处理 dialog. In the director test,
 * SelectStaffActivity is started from the intent the waiting list asked for. Its result is handed
 * back with receiveResult, since Robolectric does not return it by itself. The test ends by
 * logging in as the counsellor to see the allotment in his list.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.HomeAcceptActivity;
import com.obvivan.salehelper.manage.activitys.MyRecieveActivity;
import com.obvivan.salehelper.manage.activitys.SelectStaffActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewCustomersTest extends HomeTests {

	@Test
	public void counsellorOpensACustomerAllottedToHim() throws Exception {
		login("zhangwei", "123456");
		MyRecieveActivity screen = open(home(), "新客户", MyRecieveActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.public_listview);
		await(() -> rows(list) == 1);
		assertTrue(items(list).contains("马超\n"));
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomerInfoActivity0.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the customer's id as a string under ID in the extra bundle named
		// bundle; here 马超 is customer 5.
		assertEquals("5", detail.getBundleExtra("bundle").getString("ID"));

		// his login runs out on the server: the failed reply is not kept as the screen's list
		backend.store.all("sessions").clear();
		// A new screen with the default intent loads again while the session is gone on the
		// server.
		ListView failed = (ListView) start(MyRecieveActivity.class, null).findViewById(R.id.public_listview);
		await(() -> rows(failed) == 0);
		login("zhangwei", "123456");
		ListView again = (ListView) start(MyRecieveActivity.class, null).findViewById(R.id.public_listview);
		// This is read right after setup with no wait, so the one row has to be there as soon as
		// the screen starts.
		assertEquals(1, rows(again));
	}

	@Test
	public void directorAllotsOneWaitingCustomerAndSetsTheOtherInvalid() throws Exception {
		login("lihong", "123456");
		HomeAcceptActivity screen = open(home(), "新客户", HomeAcceptActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.common_list_view);
		await(() -> rows(list) == 2);
		// 郑浩 is listed above 吴婷, so the item at adapter position 1 that is tapped below is 郑浩's,
		// and he is the one who turns up in the counsellor's list at the end.
		assertTrue(items(list).indexOf("郑浩") < items(list).indexOf("吴婷"));

		tap(list.getAdapter().getView(1, null, list), "马上处理");
		tapDialog("分配");
		SelectStaffActivity select = next(screen, SelectStaffActivity.class);
		ExpandableListView staff = (ExpandableListView) select.findViewById(R.id.exListView);
		await(() -> staff.getExpandableListAdapter().getGroupCount() == 2);
		// Flat position 0 picks the staff member whose list is checked at the end.
		staff.performItemClick(null, 0, 0);
		tapDialog("确定");
		assertTrue(select.isFinishing());
		Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		await(() -> "分配成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 1);

		tap(list.getAdapter().getView(1, null, list), "马上处理");
		tapDialog("设为无效");
		tapDialog("确定");
		await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 0);
		assertTrue(texts(list).contains("暂无数据"));

		// He already had 马超, so the customer allotted to him makes two rows.
		login("zhangwei", "123456");
		ListView his = (ListView) start(MyRecieveActivity.class, null).findViewById(R.id.public_listview);
		await(() -> rows(his) == 2);
		assertTrue(items(his).contains("郑浩\n"));
	}
}
