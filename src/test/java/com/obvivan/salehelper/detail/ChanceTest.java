/*
 * Opens customer 1's detail and edits its chance tab. pick() chooses from the option lists'
 * AlertDialog, and the age goes in through its own dialog. Each save is awaited in the store
 * because saving is asynchronous. A second detail screen must then show the saved values, and must
 * hide both the no-data view and the travel section.
 */
package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class ChanceTest extends DetailTests {

	/** The chance tab's option lists and age are saved and shown again in the detail. */
	@Test
	public void savesChanceLabels() {
		login("zhangwei", "123456");
		CustomerInfoActivity0 a = detail(1);
		// Waiting for the tab's own load keeps the first pick from racing it.
		await(() -> "请选择".equals(text(a, R.id.tv_family))); // the tab's own load
		pick(a.findViewById(R.id.tv_family), 2);
		awaitToast("保存成功");
		// The third family option (index 2) is stored as code 103.
		assertEquals(103, Store.num(customer(1).get("familyInfo")));
		assertEquals("三口之家", text(a, R.id.tv_family));
		pick(a.findViewById(R.id.buy_house_purpose), 3);
		await(() -> Store.num(customer(1).get("labelUseId")) == 144);
		click(a, R.id.edit_age);
		Dialog age = ShadowDialog.getLatestDialog();
		((EditText) age.findViewById(R.id.et_content)).setText("33");
		age.findViewById(R.id.bt_sure).performClick();
		await(() -> "33".equals(customer(1).get("age")));

		// A fresh activity loads everything again from the store, so its fields prove that the
		// values were saved.
		CustomerInfoActivity0 again = detail(1);
		await(() -> "三口之家".equals(text(again, R.id.tvFamily)));
		assertEquals("子女教育", text(again, R.id.tvBuyHousePurpose));
		assertEquals("33", text(again, R.id.etAge));
		assertEquals(View.GONE, again.findViewById(R.id.change_tv_nodata).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.linear_chuxing).getVisibility());
	}
}
