/*
 * Robolectric tests of the two-step add-customer flow, built on the login, start and backend store
 * of CustomersTests. add() fills step one, follows the Intent it starts into step two, picks the
 * first stage from the alert dialog and confirms. One test checks the saved record and the A–Z
 * list, one feeds the contact picker through a fake contacts provider, and one checks refusals: a
 * duplicate phone reported in a dialog, and an empty name stopped at step one.
 */
package com.obvivan.salehelper.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AddCustomerActivity;
import com.obvivan.salehelper.manage.activitys.ManageCustomerActivity;
import com.obvivan.salehelper.manage.activitys.NextAddCustActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;
import cc.zhipu.library.scrollview.PullToRefreshExpandableListView;

/** A counsellor adds a customer in two steps; the form and the server refuse what they must. */
public class AddCustomerTest extends CustomersTests {

	/** Fills step 1, goes on to step 2, picks the first stage (有意向) and saves. */
	private Activity add(String name, String phone) {
		Activity first = start(AddCustomerActivity.class, null);
		((EditText) first.findViewById(R.id.name_edit)).setText(name);
		((EditText) first.findViewById(R.id.phone_edit)).setText(phone);
		first.findViewById(R.id.customer_info_sex_woman).performClick();
		first.findViewById(R.id.next_step).performClick();
		// No Intent means step one refused to go on; add then returns null, which the refusal test
		// asserts.
		Intent next = shadowOf(first).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		assertEquals(NextAddCustActivity.class.getName(), next.getComponent().getClassName());
		Activity second = start(NextAddCustActivity.class, next);
		second.findViewById(R.id.current_state_layout).performClick();
		// The stage dialog may appear after the click; item 0 is the first stage in its list.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("有意向", ((TextView) second.findViewById(R.id.process_text)).getText().toString());
		second.findViewById(R.id.confirm).performClick();
		return second;
	}

	@Test
	public void addsACustomerOfTheCounsellor() {
		login("zhangwei", "123456");
		Activity second = add("林晓", "13911112222");
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(second.isFinishing());
		Map<String, Object> c = backend.store.first("customers", "phone", "13911112222");
		assertEquals("林晓", c.get("name"));
		// Field values are compared through Store.same rather than equals; the staff id checked is
		// that of the logged-in counsellor.
		assertTrue(Store.same(4, c.get("staffId")) && Store.same(21, c.get("stage")) && Store.same(1, c.get("sex")));
		assertTrue(Store.same(3, c.get("intention")));
		// the L group of the A-Z list now holds 李强 and 林晓
		ExpandableListView list = ((PullToRefreshExpandableListView) start(ManageCustomerActivity.class, null)
				.findViewById(R.id.c1_customer_list)).getRefreshableView();
		// Group titles in order are C, L, W, Z, so group index 1 is the L group.
		await(() -> "CLWZ".equals(ManageCustomerTest.titles(list.getExpandableListAdapter())));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
	}

	/** The phone's contacts (the device's provider): one contact, 林晓, with one number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The URI path decides the shape: a contact lookup gets an id and a name, and any
			// other query, such as the phone lookup, gets just a number. Each query returns
			// exactly one row, whatever the selection.
			boolean contact = uri.getPath().startsWith("/contacts");
			MatrixCursor c = new MatrixCursor(contact ? new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }
					: new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(contact ? new Object[] { "7", "林晓" } : new Object[] { "13911112222" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void takesNameAndPhoneFromAContact() {
		// Registering under the ContactsContract authority sends the activity's contact queries to
		// this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity first = start(AddCustomerActivity.class, null);
		first.findViewById(R.id.customer_info_address_book).performClick();
		Intent pick = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked contact's URI ends in id 7, the id the provider's contact row carries.
		shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("林晓", ((EditText) first.findViewById(R.id.name_edit)).getText().toString());
		assertEquals("13911112222", ((EditText) first.findViewById(R.id.phone_edit)).getText().toString());
	}

	@Test
	public void refusesAPhoneAlreadyHeldAndAnEmptyName() {
		login("zhangwei", "123456");
		add("王小芳", "13800000009");
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.save_error_tip1) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("该客户已被登记", ((TextView) d.findViewById(R.id.save_error_tip1)).getText().toString());
		assertEquals("置业顾问:赵敏", ((TextView) d.findViewById(R.id.save_error_tip2)).getText().toString());
		// After the refusal the customer table is checked to still hold 13 records.
		assertEquals(13, backend.store.all("customers").size());

		// With an empty name step one starts nothing, so add returns null and a toast asks for the
		// name.
		assertNull(add("", "13911112222"));
		assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
	}
}
