/*
 * Runs a signing through its audit from the 待审核提醒 row on the home tab. signing() logs a user in,
 * opens the one pending request and waits for its details to load. A director's pass changes the
 * status text, and so does a manager's refusal with a reason typed into the dialog. A pass sent
 * while the backend is stopped ends in a failure toast.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.ApplyDetailsActivity;
import com.obvivan.salehelper.manage.activitys.MessageListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignAuditTest extends HomeTests {

	/** The signing waiting for this user, opened from the home tab. */
	ApplyDetailsActivity signing(String user) throws Exception {
		login(user, "123456");
		FragmentActivity home = home();
		assertTrue(texts(home.findViewById(R.id.ll_content)).contains("1\n待审核提醒\n"));
		MessageListActivity screen = open(home, "待审核提醒", MessageListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.sign_listview);
		await(() -> rows(list) == 1);
		assertTrue(items(list).contains("申请签约\n"));
		list.performItemClick(null, 1, 0);
		ApplyDetailsActivity details = next(screen, ApplyDetailsActivity.class);
		assertEquals("陈刚", text(details, R.id.apply_item_name));
		// The name is there at once but the house text comes later, so only the house text is
		// awaited.
		await(() -> text(details, R.id.apply_house_text).endsWith("101室"));
		return details;
	}

	static String text(ApplyDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void directorPassesASigningAndTheManagerThenRefusesIt() throws Exception {
		ApplyDetailsActivity details = signing("lihong");
		details.findViewById(R.id.btn_confirm).performClick();
		await(() -> "销售经理审核通过".equals(text(details, R.id.checking_situation)));
		// Once a decision is made, the layout holding the buttons is hidden.
		assertEquals(View.GONE, details.findViewById(R.id.button_layout).getVisibility());
		// home() keeps a single host in homeHost, so the director's home is ended here before
		// signing() builds the manager's; otherwise @After would end only the second one.
		closeHome();

		ApplyDetailsActivity manager = signing("wangjg");
		manager.findViewById(R.id.btn_cancle).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("总价与合同不符");
		tapDialog("确定");
		await(() -> "总经理审核未通过".equals(text(manager, R.id.checking_situation)));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPassThatCannotReachTheServerSaysSo() throws Exception {
		ApplyDetailsActivity details = signing("lihong");
		// The backend is stopped after the details have loaded, so only the pass request fails.
		backend.stop();
		details.findViewById(R.id.btn_confirm).performClick();
		await(() -> "申请失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
