/*
 * Checks the announcements tile and screens. The home tile must show an unread count of 2, and the
 * list must show the two announcements in order with their text. Opening the second one must load
 * its page in the WebView. After the home host is paused and resumed, the tile must show 1.
 */
package com.obvivan.salehelper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.DynamicAnnounceActivity;
import com.obvivan.salehelper.manage.activitys.DynamicDetailActivity;

import org.junit.Test;

public class AnnouncementsTest extends HomeTests {

	@Test
	public void anOpenedAnnouncementShowsItsPageAndCountsAsRead() throws Exception {
		login("liuyang", "123456");
		FragmentActivity home = home();
		assertTrue(texts(home.findViewById(R.id.ll_content)).contains("2\n动态公告\n"));
		DynamicAnnounceActivity screen = open(home, "动态公告", DynamicAnnounceActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.public_listview);
		await(() -> rows(list) == 2);
		String shown = items(list);
		assertTrue(shown.indexOf("翠湖花园二期开盘公告") < shown.indexOf("五一购房节优惠活动"));
		assertTrue(shown.contains("翠湖花园二期将于6月18日正式开盘，欢迎带客户到售楼处参观。"));

		// getView builds row 1 off-screen, and tap finds the details button inside that row.
		tap(list.getAdapter().getView(1, null, list), "查看详情");
		DynamicDetailActivity page = next(screen, DynamicDetailActivity.class);
		// The loaded URL ends in id 2, which is the announcement in row 1.
		assertEquals("http://web.example/index.php/Home/Article/dynamic/id/2",
				shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());

		// Pausing and resuming the home host makes it re-read the counts, so the opened
		// announcement no longer counts as unread.
		homeHost.pause().resume();
		await(() -> texts(home.findViewById(R.id.ll_content)).contains("1\n动态公告\n"));
	}
}
