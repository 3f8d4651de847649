/*
 * Starts at customer 3's detail, opens AddHouseActivity and filters the houses, then opens
 * HouseInfoActivity and its photo and adds the house. The test checks the prices, that the list
 * and info screens both finish, and that the detail shows the room. next() consumes each started
 * intent in turn and fails if a different screen was started. Worked example: house 2's area of
 * 89.5 at ￥13,200/m² gives 89.5 × 13,200 = ￥1,181,400.
 */
package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.AddHouseActivity;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;
import com.obvivan.salehelper.manage.activitys.HouseInfoActivity;
import com.obvivan.salehelper.manage.activitys.LookPicActivity;
import com.obvivan.salehelper.widgets.PhotoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class HouseTest extends DetailTests {

	/** Filter the houses, look at one and its photo, add it: the form shows it and saves it. */
	@Test
	public void choosesAHouse() {
		login("zhangwei", "123456");
		// Setting house 2's area to 89.5 gives 89.5 × 13,200 = 1,181,400, the total asserted for
		// 501.
		backend.store.find("houses", 2).put("area", "89.5"); // 501: a decimal area, its total rounded
		CustomerInfoActivity0 a = detail(3); // 已认筹 without a house
		click(a, R.id.add_house);
		AddHouseActivity h = next(a, AddHouseActivity.class);
		ListView houses = h.findViewById(R.id.house_info_list);
		await(() -> rows(houses).getCount() == 6);
		filter(h, R.id.house_name_info, 0);
		filter(h, R.id.building_where_info, 0);
		assertEquals("翠湖花园一期 1栋  ", text(h, R.id.condition_text));
		click(h, R.id.title_operate); // 查询
		// The two filters narrow the six houses down to three.
		await(() -> rows(houses).getCount() == 3);
		assertEquals("101\n￥1,139,200\n1人有意向\n不可售\n", row(houses, 0)); // signed by 陈刚
		// texts() writes a line for every visible TextView, empty ones included, so the blank line
		// is collapsed before comparing.
		assertEquals("501\n￥1,181,400\n可售\n", row(houses, 1).replace("\n\n", "\n"));

		// Position 0 is the header, so position 2 is the second row, 501.
		houses.performItemClick(null, 2, 0);
		HouseInfoActivity info = next(h, HouseInfoActivity.class);
		String shown = texts(info);
		assertTrue(shown, shown.contains("翠湖花园一期\n1栋1单元501室\n可售\n") && shown.contains("2室2厅") && shown.contains("￥13,200/m²") && shown.contains("￥1,181,400"));
		click(info, R.id.room_img_view);
		LookPicActivity pic = next(info, LookPicActivity.class);
		PhotoView photo = (PhotoView) ((ViewGroup) pic.findViewById(android.R.id.content)).getChildAt(0);
		photo.performClick();
		// Tapping the photo closes LookPicActivity.
		assertTrue(pic.isFinishing());
		click(info, R.id.title_operate); // 添加
		assertTrue(ShadowToast.showedToast("添加成功"));
		assertTrue(h.isFinishing() && info.isFinishing());
		// Saving is awaited until the customer's roomNumber is house 2.
		await(() -> Store.num(customer(3).get("roomNumber")) == 2);
		assertEquals("翠湖花园一期1栋1单元501室", text(a, R.id.house_info));
	}

	/** Opens a filter's pop-up list and picks the item. */
	private static void filter(Activity h, int id, int item) {
		// click() idles the looper first, so the pop-up window is open when it is fetched.
		click(h, id);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, item, 0);
		idle();
	}
}
