/*
 * Drives the customer detail screen through two flows and checks both the screen and the backend
 * store afterwards. In the first, a director reassigns customer 1 to another counsellor. In the
 * second, a counsellor calls that customer. Both tests log in, open the detail with detail(1) and
 * wait until the name field is filled, because the screen loads its data asynchronously.
 * Reassignment runs through SelectStaffActivity's expandable staff list and a confirm dialog.
 * Calling runs through the phone icon's choice dialog, once for a direct ACTION_CALL intent and
 * once for the call-back branch, which adds a row to the "calls" table.
 */
package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CallActivity;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.SelectStaffActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

public class ReassignAndCallTest extends DetailTests {

	/** A director reassigns the customer from the title's "重新分配" to another counsellor. */
	@Test
	public void directorReassigns() {
		login("lihong", "123456");
		CustomerInfoActivity0 a = detail(1);
		await(() -> "王芳".equals(text(a, R.id.name)));
		assertEquals("重新分配", text(a, R.id.title_operate));
		click(a, R.id.title_operate);
		SelectStaffActivity s = next(a, SelectStaffActivity.class);
		ExpandableListView list = s.findViewById(R.id.exListView);
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// The test does not fix the order of the two groups, so it reads the first line of group
		// 0's rendered text. It takes index 0 if that line names the wanted counsellor and 1
		// otherwise; with exactly two groups, as awaited above, this covers both orders.
		int liuyang = "刘洋".equals(texts(list.getExpandableListAdapter().getGroupView(0, false, null, list)).split("\n")[0]) ? 0 : 1;
		// performItemClick takes a flat list position, so the group index is first packed and then
		// converted.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(liuyang)), 0);
		tapDialog("确定");
		awaitToast("分配成功");
		// staffId 5 is the id the test expects for the chosen counsellor; Store.num turns the
		// stored value into a number before comparing.
		assertEquals(5, Store.num(customer(1).get("staffId")));
	}

	/** The phone icon offers a local call (tel:) or the call-back service, which opens CallActivity. */
	@Test
	public void callsTheCustomer() {
		login("zhangwei", "123456");
		// CALL_PHONE is granted up front because the local-call branch starts an ACTION_CALL
		// intent, which Android guards with that permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		CustomerInfoActivity0 a = detail(1);
		await(() -> "王芳".equals(text(a, R.id.name)));
		click(a, R.id.phone_img);
		tapDialog("本地拨打");
		Intent tel = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13800000001", tel.getAction() + " " + tel.getDataString());
		click(a, R.id.phone_img);
		tapDialog("省钱电话");
		// The call-back branch starts CallActivity asynchronously, so the test waits for a started
		// activity before taking it with next.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		CallActivity call = next(a, CallActivity.class);
		assertEquals("13800000001", text(call, R.id.call_number));
		// Exactly one row in "calls" must have this number as "called".
		assertEquals(1, backend.store.where("calls", c -> "13800000001".equals(c.get("called"))).size());
	}
}
