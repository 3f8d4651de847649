/*
 * Covers the pending-review list. application logs in, opens the tile, finds the row for the named
 * customer and opens ApplyDetailsActivity. One test confirms a signing: a missing price is
 * refused, a server refusal after the customer is reassigned ends the waiting dialog, and a
 * success stores stage 10 and the price. The other test views the photos in a pager, then rejects
 * with a reason, which sets stage 2.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.ApplyDetailsActivity;
import com.obvivan.salehelper.manage.activitys.MessageListActivity;
import com.obvivan.salehelper.manage.activitys.ViewPagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Customers;

public class ApplicationsTest extends HomeTests {

	/** The counsellor's visit applications, and the one of this customer opened. */
	ApplyDetailsActivity application(String user, String customer) throws Exception {
		login(user, "123456");
		MessageListActivity screen = open(home(), "待审核提醒", MessageListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.application_listview);
		await(() -> rows(list) > 0);
		// List positions are offset by one, because position 0 is not a data entry, so data row i
		// is item i+1.
		for (int i = 0; i < rows(list); i++) {
			if (((com.obvivan.salehelper.entity.customerbeans.messagebeans.DatasEntity) list.getItemAtPosition(i + 1)).getName().equals(customer)) {
				list.performItemClick(null, i + 1, 0);
			}
		}
		return next(screen, ApplyDetailsActivity.class);
	}

	static String text(ApplyDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void counsellorConfirmsASigningWithItsHouseAndPrice() throws Exception {
		ApplyDetailsActivity details = application("liuyang", "刘敏");
		assertEquals("确认已签约", text(details, R.id.btn_confirm));
		// The house text loads asynchronously, so the test waits for it before confirming.
		await(() -> text(details, R.id.house_text).endsWith("2单元802室"));

		details.findViewById(R.id.btn_confirm).performClick();
		// With the price left empty, the refusal is a toast shown right away, so no wait is
		// needed.
		assertEquals("请输入总价", ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.price_edit)).setText("1850000");
		// meanwhile allotted to another counsellor: the refusal is shown and the wait ends
		Customers.find(backend.store, 6).put("staffId", 4);
		details.findViewById(R.id.btn_confirm).performClick();
		await(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The waiting dialog must be closed after the refusal, not left open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Restores staffId 5, the counsellor who is logged in, so the next confirmation succeeds.
		Customers.find(backend.store, 6).put("staffId", 5);
		details.findViewById(R.id.btn_confirm).performClick();
		await(() -> "审核通过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已通过", text(details, R.id.checking_situation));
		assertEquals(View.GONE, details.findViewById(R.id.button_layout).getVisibility());
		// A confirmed signing stores stage 10 and the typed total price in dealmony.
		assertEquals(10, Customers.find(backend.store, 6).get("stage"));
		assertEquals(1850000, Customers.find(backend.store, 6).get("dealmony"));
	}

	@Test
	public void counsellorRejectsAVisitWithAReasonAfterSeeingItsPhotos() throws Exception {
		ApplyDetailsActivity details = application("zhangwei", "马超");
		assertEquals("客户已到售楼处看样板间", text(details, R.id.remarks));
		GridView photos = (GridView) details.findViewById(R.id.gridView);
		assertEquals(2, photos.getAdapter().getCount());
		// Clicking position 1 must open the pager on the second of the two photos.
		photos.performItemClick(null, 1, 1);
		ViewPagerActivity pager = next(details, ViewPagerActivity.class);
		// The pager is the first child of the activity's content view.
		ViewPager pages = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());

		details.findViewById(R.id.btn_cancle).performClick();
		tapDialog("确定");
		// An empty reason is refused with a toast and the dialog stays open, so the same dialog's
		// et_content takes the reason.
		assertEquals("理由不能为空……", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("客户当天未到售楼处");
		tapDialog("确定");
		await(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已拒绝", text(details, R.id.checking_situation));
		// After the rejection, customer 5's stage must be 2.
		assertEquals(2, Customers.find(backend.store, 5).get("stage"));
	}
}
