/*
 * Logs in as a director or a manager and drives ManageCustC2C3Activity0's team customer list.
 * menu() opens the title's dialog and taps an item. pickStaff() takes the SelectStaffActivity
 * intent the list just started, selects the named person, confirms and replays the result into the
 * list, so it must follow straight after the action that opens the picker. The tests cover the
 * state filter, the chat and detail intents, an expired session, the kept list while offline, the
 * letter index, batch allotting and one subordinate's customers.
 */
package com.obvivan.salehelper.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.ManageCustC2C3Activity0;
import com.obvivan.salehelper.manage.activitys.SelectStaffActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cc.zhipu.library.widget.refresh.RefreshListView;

/** Jobs 4-6: a director's or manager's team customers, batch allotting, a subordinate's customers. */
public class TeamCustomersTest extends CustomersTests {

	/** Opens the title's menu and taps the item. */
	static void menu(Activity a, String item) {
		a.findViewById(R.id.title_operate_img).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
	}

	/** Picks the counsellor in SelectStaffActivity, confirms, and hands its result back to the list. */
	static void pickStaff(Activity list, String name) {
		// Consumes the list's latest started intent; the class check fails if something other than
		// the picker was started.
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(SelectStaffActivity.class.getName(), pick.getComponent().getClassName());
		Activity select = start(SelectStaffActivity.class, pick);
		ExpandableListView staff = select.findViewById(R.id.exListView);
		// Waits for the staff list to load before scanning its groups.
		await(() -> find(staff, name) != null);
		for (int i = 0; i < staff.getExpandableListAdapter().getGroupCount(); i++) {
			if (name.equals(((com.obvivan.salehelper.entity.ResPersonInfo) staff.getExpandableListAdapter().getGroup(i)).name)) {
				// Converts the packed group position into the flat index that performItemClick
				// expects. Every group with a matching name gets clicked.
				staff.performItemClick(null, staff.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
			}
		}
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(select.isFinishing());
		// The result goes back with the original pick intent, just as the framework would return
		// it.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	@Test
	public void directorFiltersTeamCustomersOpensOneAndChatsWithItsCounsellor() {
		login("lihong", "123456");
		Activity a = start(ManageCustC2C3Activity0.class, null);
		RefreshListView list = a.findViewById(R.id.c1_customer_list);
		await(() -> rows(list).getCount() == 7);
		// State option 7 narrows the seven customers down to one.
		popup(a.findViewById(R.id.c1_state), 7);
		await(() -> rows(list).getCount() == 1);
		assertEquals("黄磊", ((ResCustomerInfo) rows(list).getItem(0)).name);

		// getView builds row 0 off-screen; clicking its sms icon opens a chat rather than an sms.
		rows(list).getView(0, null, list).findViewById(R.id.sms).performClick();
		// targetId 5 is the staffId of customer 8, so the chat goes to the customer's counsellor.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/conversation/private?targetId=5&title=%E5%88%98%E6%B4%8B"));
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerInfoActivity0.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getBundleExtra("bundle").getString("ID"));

		// her login runs out on the server: the failure is told and does not replace the kept list
		backend.store.all("sessions").clear();
		popup(a.findViewById(R.id.c1_state), 0);
		await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// offline, the next opening still shows the kept list
		backend.stop();
		RefreshListView kept = start(ManageCustC2C3Activity0.class, null).findViewById(R.id.c1_customer_list);
		await(() -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, rows(kept).getCount());
	}

	@Test
	public void directorAllotsTheSelectedCustomersToACounsellor() {
		login("lihong", "123456");
		Activity a = start(ManageCustC2C3Activity0.class, null);
		RefreshListView list = a.findViewById(R.id.c1_customer_list);
		await(() -> rows(list).getCount() == 7);
		// the letter bar jumps to "H" (黄磊, under the list's header row)
		View index = a.findViewById(R.id.quickView);
		// A touch at 7.5/27 of the bar's height lands in the middle of the eighth of 27 equal
		// bands, the one for "H".
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 7.5f / 27, 0));
		// Runs the posted scroll so that the first visible position reflects the jump.
		shadowOf(Looper.getMainLooper()).idle();
		// Uses getItemAtPosition on the list itself, because its positions count the header row.
		assertEquals("黄磊", ((ResCustomerInfo) list.getItemAtPosition(list.getFirstVisiblePosition())).name);
		menu(a, "批量分配");
		// a customer ticked before the list reloads (here by the state filter) is no longer selected
		rows(list).getView(0, null, list).findViewById(R.id.check).performClick();
		popup(a.findViewById(R.id.c1_state), 7);
		await(() -> rows(list).getCount() == 1);
		a.findViewById(R.id.confirm).performClick();
		assertEquals("请选择要分配的客户", ShadowToast.getTextOfLatestToast());
		popup(a.findViewById(R.id.c1_state), 0);
		await(() -> rows(list).getCount() == 7);
		// 陈刚 (张伟's) and 黄磊 (刘洋's), the first two of the A-Z list
		rows(list).getView(0, null, list).findViewById(R.id.check).performClick();
		rows(list).getView(1, null, list).findViewById(R.id.check).performClick();
		// Confirm opens the staff picker, which pickStaff handles next.
		a.findViewById(R.id.confirm).performClick();
		pickStaff(a, "刘洋");
		await(() -> "分配成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.same(5, backend.store.find("customers", 4).get("staffId")));
		// Both allotted customers are logged for staff 5, including the one who already belonged
		// to that staff member.
		assertEquals(2, backend.store.where("allotLog", l -> Store.same(5, l.get("staffId"))).size());
	}

	@Test
	public void managerSeesTheCustomersOfOneSubordinate() {
		login("wangjg", "123456");
		Activity a = start(ManageCustC2C3Activity0.class, null);
		RefreshListView list = a.findViewById(R.id.c1_customer_list);
		// A manager's list holds 9 customers; after picking one subordinate it holds only that
		// person's 2.
		await(() -> rows(list).getCount() == 9);
		menu(a, "我的下属");
		pickStaff(a, "赵敏");
		await(() -> rows(list).getCount() == 2);
		assertEquals("赵静", ((ResCustomerInfo) rows(list).getItem(0)).name);
	}
}
