/*
 * Exercises the related-customers tab of the customer detail. It checks that a too-short phone is
 * refused and that a valid phone finds a customer, who is then linked with a chosen relation. It
 * also checks that the new row's call and SMS buttons start the matching intents. search opens the
 * add dialog, types the phone, presses the positive button and returns that dialog, so the caller
 * can wait until a different dialog replaces it.
 */
package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RelatedTest extends DetailTests {

	/** Find a customer by phone, link it as 夫妻; a wrong phone is refused; call and text it from the list. */
	@Test
	public void linksARelatedCustomer() {
		login("zhangwei", "123456");
		// CALL_PHONE is needed for the ACTION_CALL intent that the local-call option starts below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		CustomerInfoActivity0 a = detail(1);
		((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(2).select();
		idle();
		search(a, "1380000");
		awaitToast("请输入正确的手机号码格式!");
		// The refused entry dialog is still open, so it is dismissed with its negative button
		// before the next search.
		latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AlertDialog searching = search(a, "13800000003");
		// The search result arrives as a new alert, so comparing it by identity with the entry
		// dialog tells when the result has shown.
		await(() -> latestAlert() != searching);
		assertEquals("张丽", latestAlert().getListView().getAdapter().getItem(0).toString());
		// The first click picks the found customer and opens the relation choice list; item 2 in
		// that list is the relation named in the comment.
		shadowOf(latestAlert()).clickOnItem(0);
		idle();
		shadowOf(latestAlert()).clickOnItem(2); // 夫妻
		awaitToast("关联成功！");
		// Exactly one stored relation must have this relation name.
		assertEquals(1, backend.store.where("relations", m -> "夫妻".equals(m.get("relationName"))).size());
		ListView list = a.findViewById(R.id.relation_list_view);
		idle();
		// The new row's text is the relation name followed by the linked phone.
		assertEquals("夫妻\n13800000003\n", texts(list.getChildAt(0)));

		list.getChildAt(0).findViewById(R.id.relation_phone).performClick();
		tapDialog("本地拨打");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("tel:13800000003", call.getDataString());
		list.getChildAt(0).findViewById(R.id.relation_sms).performClick();
		assertEquals("smsto:13800000003", shadowOf(a).getNextStartedActivity().getDataString());
	}

	private AlertDialog search(CustomerInfoActivity0 a, String phone) {
		a.findViewById(R.id.relation_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(phone);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}
}
