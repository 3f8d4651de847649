package com.obvivan.salehelper.customers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivan.salehelper.support.WithBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the customers tests share: starting a screen, list rows, pop-up menus and taps on a text. */
abstract class CustomersTests extends WithBackend {

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The list's own adapter, without its header and footers. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps item `which` of the pop-up list that the tap on `anchor` opens. */
	static void popup(View anchor, int which) {
		anchor.performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, which, which);
	}
}
