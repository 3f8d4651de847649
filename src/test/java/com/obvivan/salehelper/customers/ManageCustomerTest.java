/*
 * Opens ManageCustomerActivity as a counsellor and reads its expandable list through titles().
 * That helper joins each group's C1DatasEntity title, so "CLWZ" means four letter groups in that
 * order. The source filter narrows the list, then the sms icon, the phone icon with its dialog,
 * and a row click are each checked by the intent they start.
 */
package com.obvivan.salehelper.customers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obvivan.salehelper.entity.C1DatasEntity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.ManageCustomerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;

/** A counsellor's customers A-Z, filtered; a row opens the detail, the sms icon texts the customer. */
public class ManageCustomerTest extends CustomersTests {

	/**
	 * Joins the group headings with no separator; a list with no groups gives an empty string.
	 */
	static String titles(ExpandableListAdapter a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getGroupCount(); i++) {
			sb.append(((C1DatasEntity) a.getGroup(i)).getTitle());
		}
		return sb.toString();
	}

	@Test
	public void listsFiltersAndOpensTheCounsellorsCustomers() {
		login("zhangwei", "123456");
		Activity a = start(ManageCustomerActivity.class, null);
		ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.c1_customer_list)).getRefreshableView();
		// 陈刚 李强 王芳 张丽; 马超 still waits to be processed
		await(() -> "CLWZ".equals(titles(list.getExpandableListAdapter())));

		// The second source option (index 1) leaves only groups C and L.
		popup(a.findViewById(R.id.c1_source), 1);
		await(() -> "CL".equals(titles(list.getExpandableListAdapter())));

		// findViewById returns the first matching icon in the list: the first row's, whose
		// customer the later detail check shows is id 4.
		await(() -> list.findViewById(R.id.sms) != null);
		list.findViewById(R.id.sms).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13800000004", sms.getDataString());
		// CALL_PHONE is granted first so that the phone tap reaches the dialog offering a local
		// call.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		list.findViewById(R.id.phone).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地拨打");
		assertEquals("tel:13800000004", shadowOf(a).getNextStartedActivity().getDataString());
		// Flat position 0 is group C's header and position 1 is its first child, customer 4.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerInfoActivity0.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getBundleExtra("bundle").getString("ID"));
	}
}
