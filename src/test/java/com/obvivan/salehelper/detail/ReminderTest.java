/*
 * Follows the reminder flow from the customer detail. FollowRemindActivity loads the switch's
 * state behind a loading dialog. Turning the switch on saves openReturnTime and shows the time
 * row. Confirming the time picker and pressing the title button then saves returnTime.
 * FollowRemindListActivity is started on its own afterwards and must list the customer under its
 * first group.
 */
package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.FollowRemindActivity;
import com.obvivan.salehelper.manage.activitys.FollowRemindListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class ReminderTest extends DetailTests {

	/** Switch the reminder on, pick its time and finish: the customer is in the home tab's reminder list. */
	@Test
	public void setsAFollowUpReminder() {
		login("zhangwei", "123456");
		CustomerInfoActivity0 a = detail(1);
		click(a, R.id.follow_reminders_layout_detail);
		FollowRemindActivity f = next(a, FollowRemindActivity.class);
		// The dialog is captured right after start, so the wait below ends only when that dialog
		// closes.
		Dialog loading = ShadowDialog.getLatestDialog(); // while the switch's state loads
		await(() -> !loading.isShowing());
		assertEquals(View.GONE, f.findViewById(R.id.time_layout).getVisibility());
		click(f, R.id.setting_remind_time_switch);
		// The switch is saved to the backend as soon as it is tapped; waiting on the store ensures
		// the save is done before the visibility check.
		await(() -> Store.num(customer(1).get("openReturnTime")) == 1);
		assertEquals(View.VISIBLE, f.findViewById(R.id.time_layout).getVisibility());
		AlertDialog before = latestAlert();
		click(f, R.id.time_layout);
		await(() -> latestAlert() != before);
		// The time picker is accepted unchanged. The check below only requires the saved
		// returnTime, in seconds, to be within 120 seconds of the current time.
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(f, R.id.title_operate); // 完成
		awaitToast("设置提醒成功");
		assertTrue(f.isFinishing());
		long due = Store.num(customer(1).get("returnTime"));
		assertTrue(Math.abs(due - System.currentTimeMillis() / 1000) < 120);

		FollowRemindListActivity list = start(FollowRemindListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FollowRemindListActivity.class));
		ExpandableListView groups = list.findViewById(R.id.reminder_listView).findViewById(android.R.id.list);
		// The list loads asynchronously, so the test waits until the adapter is set, there are two
		// groups and the first group has one child.
		await(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2
				&& groups.getExpandableListAdapter().getChildrenCount(0) == 1);
		assertEquals("今日需跟进客户\n", texts(groups.getExpandableListAdapter().getGroupView(0, true, null, groups)));
		assertTrue(texts(groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups)).contains("王芳"));
	}
}
