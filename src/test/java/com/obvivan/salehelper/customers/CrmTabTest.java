/*
 * Drives MainActivity's customers tab under Robolectric against the test backend. tab() builds the
 * activity, clicks the tab and drains the main looper, then keeps the controller in main so
 * endMain can tear it down after each test. crm() looks views up inside the CRMFragment, because
 * other tabs may reuse the same ids. The first test stamps two store records with today's time
 * before opening the tab, then checks the counts, the time filter and the two navigation buttons.
 * The second feeds CaptureActivity a synthetic camera frame holding a QR code, hands its result
 * back to MainActivity and follows it to ScanDetailActivity and the customer form; it ends with
 * the toast for a code without a number.
 */
package com.obvivan.salehelper.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AddCustomerActivity;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.ManageCustomerActivity;
import com.obvivan.salehelper.manage.activitys.ScanDetailActivity;
import com.obvivan.salehelper.manage.fragments.CRMFragment;
import com.obvivan.salehelper.qrcode.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.Store;

/** The customers tab: its statistics (job 1) and scanning a broker's visit code (job 8). */
public class CrmTabTest extends CustomersTests {

	/**
	 * Stays null until tab() runs, so endMain skips teardown for a test that never opened the tab.
	 */
	private ActivityController<MainActivity> main;

	/** MainActivity (as after a login) on its customers tab. */
	MainActivity tab() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_customer).performClick();
		// Runs the tasks the tab click posted, so the fragment's view exists before crm() searches
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	@After
	public void endMain() {
		if (main != null) {
			// Walks the activity down to destroyed, so no activity opened by this test outlives
			// it.
			main.pause().stop().destroy();
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A view of the customers tab (the other tabs may use the same ids). */
	View crm(int id) {
		// Returns the first CRMFragment's view. It gives null when no such fragment is attached,
		// and crmText then fails with a NullPointerException.
		for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof CRMFragment) {
				return f.getView().findViewById(id);
			}
		}
		return null;
	}

	String crmText(int id) {
		return ((TextView) crm(id)).getText().toString();
	}

	@Test
	public void countsTheCustomersByStageAndChannel() {
		login("zhangwei", "123456");
		// 王芳 (natural, 有意向) and 李强 (referred, 已到访) are received today
		backend.store.update("customers", 1, Store.rec("refereeTime", Store.now()));
		backend.store.update("customers", 2, Store.rec("refereeTime", Store.now()));
		MainActivity a = tab();
		// The statistics load asynchronously. Waiting for both the total and the channel
		// percentage ensures that the assertions below see a completed load.
		await(() -> "5".equals(crmText(R.id.total_count)) && "50%".equals(crmText(R.id.left_chanal_text)));
		assertEquals("2", crmText(R.id.today_count));
		assertEquals("1组", crmText(R.id.text));
		assertEquals("1组", crmText(R.id.text2));
		assertEquals("0组", crmText(R.id.text5));
		// The chart's centre text is read from its centerText field by reflection and compared
		// with the month's count of 2.
		assertEquals("本月收到客户\n2组", ReflectionHelpers.getField(crm(R.id.pieChart), "centerText").toString());

		// Picks the second entry (index 1) of the time selector; the stage count then drops to 0组.
		popup(crm(R.id.sales_time_selector), 1);
		await(() -> "0组".equals(crmText(R.id.text)));

		// a counsellor's ways on: "+" adds a customer, "客户管理" lists his own
		crm(R.id.title_operate_img).performClick();
		// getNextStartedActivity consumes the intent, so the check after the second click sees
		// only the intent that click started.
		assertEquals(AddCustomerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		crm(R.id.text_manage).performClick();
		assertEquals(ManageCustomerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scansAVisitCodeAndShowsTheCustomer() throws Exception {
		login("zhangwei", "123456");
		MainActivity a = tab();
		crm(R.id.img_scan).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		Activity capture = start(CaptureActivity.class, scan);
		// a preview frame (640x480, NV21) showing 吴婷's visit code
		BitMatrix code = new QRCodeWriter().encode("ThinkPower_12", BarcodeFormat.QR_CODE, 400, 400);
		// NV21 at 640x480 is 307200 luma bytes followed by 153600 chroma bytes, 460800 in all.
		// Filling with 128 leaves the chroma neutral, and the loop below rewrites only the luma.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The 400x400 code sits at offset (120, 40): 120+400+120 = 640 and 40+400+40 =
				// 480, so it is centred. Everything outside it is white.
				boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
				frame[y * 640 + x] = dark ? 0 : (byte) 255;
			}
		}
		// Pushes the frame through the preview callback of the activity's own camera field. The
		// activity is then expected to finish with the decoded text as its result.
		shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals("ThinkPower_12", shadowOf(capture).getResultIntent().getStringExtra("result"));
		// Replays the capture result into MainActivity with the original request intent, as the
		// framework would on return.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

		// peek leaves the intent in place, so the wait does not consume it; the next line then
		// takes it.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(ScanDetailActivity.class.getName(), shown.getComponent().getClassName());
		Activity detail = start(ScanDetailActivity.class, shown);
		assertEquals("吴婷", text(detail, R.id.scan_item_name));
		assertEquals("确认到访成功", text(detail, R.id.checking_situation));
		assertEquals("张伟", text(detail, R.id.counselor_name));
		// Stage 19 and exactly one record for customer 12 show that the scan confirmed the visit
		// in the backend store, not just on screen.
		assertTrue(Store.same(19, backend.store.find("customers", 12).get("stage")));
		assertEquals(1, backend.store.where("records", r -> Store.same(12, r.get("customerId"))).size());

		detail.findViewById(R.id.btn_confirm).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去完善资料");
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(CustomerInfoActivity0.class.getName(), open.getComponent().getClassName());
		// The customer form receives the id as a string under "ID" inside the "bundle" extra.
		assertEquals("12", open.getBundleExtra("bundle").getString("ID"));

		// a code with a broker's prefix but no number after it
		crm(R.id.img_scan).performClick();
		Intent again = shadowOf(a).getNextStartedActivity();
		// Skips the camera and hands MainActivity a result directly; the text after the prefix is
		// not a number, so the code is rejected with a toast.
		shadowOf(a).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("result", "ThinkPower_abc"));
		assertEquals("无效的带看码", ShadowToast.getTextOfLatestToast());
	}
}
