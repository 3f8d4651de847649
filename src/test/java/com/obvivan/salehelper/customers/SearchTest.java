/*
 * Runs searches in SearchActivity by setting the field and tapping the title button, then waits on
 * the wrapped adapter's count. A phone prefix matches four of the counsellor's customers and a
 * one-character name narrows this to one, which opens the detail. Another counsellor's customer
 * finds nothing and shows the empty view.
 */
package com.obvivan.salehelper.customers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.SearchActivity;

import org.junit.Test;

import cc.zhipu.library.widget.refresh.RefreshListView;

/** Searching customers by name or phone, within what the user may see. */
public class SearchTest extends CustomersTests {

	@Test
	public void findsTheCounsellorsOwnCustomersAndOpensOne() {
		login("zhangwei", "123456");
		Activity a = start(SearchActivity.class, null);
		RefreshListView list = a.findViewById(R.id.search_list);
		((EditText) a.findViewById(R.id.search_edittext)).setText("1380000000");
		a.findViewById(R.id.title_operate_img).performClick();
		// rows() strips the header and footer wrapper, so the count covers only the results.
		await(() -> rows(list).getCount() == 4);
		((EditText) a.findViewById(R.id.search_edittext)).setText("李");
		a.findViewById(R.id.title_operate_img).performClick();
		await(() -> rows(list).getCount() == 1);
		assertEquals("李强", ((ResCustomerInfo) rows(list).getItem(0)).name);
		// Position 0 is the list's header, so position 1 is the single result, customer 2.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerInfoActivity0.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getBundleExtra("bundle").getString("ID"));

		// 刘敏 is 刘洋's customer
		((EditText) a.findViewById(R.id.search_edittext)).setText("刘敏");
		a.findViewById(R.id.title_operate_img).performClick();
		// With no results, the visible emptyView is the only sign the search ran.
		await(() -> a.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
	}
}
