/*
 * Starts HomeAcceptActivity and the CustomerInfoActivity form it opens, then walks through the
 * relation, stage, visit-record and chance screens, checking each save in the store. The director
 * test instead builds the form from a ResCustomerInfo serialized into the "customerInfo" bundle.
 * Because nothing is edited there, the title button offers reactivation.
 */
package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.obvivan.salehelper.entity.ResCustomerInfo;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AddRecordActivity;
import com.obvivan.salehelper.manage.activitys.CustomerChanceActivity;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity;
import com.obvivan.salehelper.manage.activitys.HomeAcceptActivity;
import com.obvivan.salehelper.manage.activitys.RecordActivity;
import com.obvivan.salehelper.manage.activitys.RelationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/**
 * The older form. Only HomeAcceptActivity opens it, for a user who is not a director (the home tab
 * opens HomeAcceptActivity for directors only), so these tests start the screens as its Intent does.
 */
public class LegacyFormTest extends DetailTests {

	@Test
	public void editsACustomerWithItsRecordsChanceAndRelations() {
		login("zhangwei", "123456");
		// sex is set beforehand so the save can be checked to keep it.
		customer(5).put("sex", 1);
		HomeAcceptActivity home = start(HomeAcceptActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeAcceptActivity.class));
		ListView pending = home.findViewById(R.id.common_list_view);
		await(() -> rows(pending).getCount() == 1);
		// Position 0 is the header, so position 1 is the one pending customer, customer 5.
		pending.performItemClick(null, 1, 0); // 马超, allotted to him
		CustomerInfoActivity form = next(home, CustomerInfoActivity.class);
		assertEquals("马超", text(form, R.id.customer_info_name));

		click(form, R.id.customer_info_relevance_layout);
		RelationActivity rel = next(form, RelationActivity.class);
		click(rel, R.id.relation_add);
		((EditText) shadowOf(latestAlert()).getView()).setText("13800000001");
		AlertDialog search = latestAlert();
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The search result arrives as a new alert that replaces the search dialog.
		await(() -> latestAlert() != search);
		shadowOf(latestAlert()).clickOnItem(0); // 王芳
		// Lets the relation-type list open after the customer is chosen.
		idle();
		shadowOf(latestAlert()).clickOnItem(4); // 朋友
		ListView relations = rel.findViewById(R.id.relation_list_view);
		await(() -> relations.getAdapter().getCount() == 1);
		assertTrue(row(relations, 0).startsWith("朋友\n王芳\n13800000001\n"));

		// The third stage option (index 2) saves as stage 19.
		pick(form.findViewById(R.id.customer_info_level_layout), 2); // 已到访
		click(form, R.id.title_operate); // 保存
		awaitToast("保存成功");
		assertEquals(19, Store.num(customer(5).get("stage")));
		assertEquals(1, Store.num(customer(5).get("sex")));
		// Once saved, the title button switches to 编辑.
		assertEquals("编辑", text(form, R.id.title_operate));
		assertEquals("王芳(朋友)", text(form, R.id.customer_info_relevance));

		click(form, R.id.visit_record_layout);
		RecordActivity visits = next(form, RecordActivity.class);
		await(() -> "没有到访记录".equals(text(visits, R.id.emptyView)));
		click(visits, R.id.title_operate_img);
		// Only checks that AddRecordActivity is started from the empty record list.
		next(visits, AddRecordActivity.class);

		click(form, R.id.customer_chance_action_layout);
		CustomerChanceActivity chance = next(form, CustomerChanceActivity.class);
		await(() -> "马超".equals(text(chance, R.id.tv_name)));
		pick(chance.findViewById(R.id.customer_travel_level), 2); // 中高档
		click(chance, R.id.title_operate); // 保存
		// The chance screen finishes once its save succeeds.
		await(chance::isFinishing);
		// The third travel option (index 2) is stored as car code 123.
		assertEquals(123, Store.num(customer(5).get("car")));
	}

	/** A director's form offers "重新激活" for an invalid customer. */
	@Test
	public void directorReactivatesAnInvalidCustomer() {
		login("lihong", "123456");
		ResCustomerInfo info = new ResCustomerInfo();
		info.id = 8;
		info.name = "黄磊";
		info.phone = "13800000007";
		info.stage = 11;
		info.staffId = 5;
		Bundle bundle = new Bundle(); // shown, not edited, so the title's button is the director's 重新激活
		bundle.putSerializable("info", info);
		CustomerInfoActivity form = start(CustomerInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class).putExtra("customerInfo", bundle));
		form.findViewById(R.id.title_operate).performClick();
		tapDialog("确定");
		awaitToast("激活成功");
		// Reactivating moves customer 8 from stage 11 to stage 2.
		assertEquals(2, Store.num(customer(8).get("stage")));
	}
}
