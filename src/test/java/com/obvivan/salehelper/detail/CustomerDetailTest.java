package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;

import org.junit.Test;

import backend.Store;

public class CustomerDetailTest extends DetailTests {

	/** The header, the stage bar, the follow-up, chance, relation and contact summaries and the three tabs. */
	@Test
	public void showsTheCustomer() {
		login("zhangwei", "123456");
		backend.store.insert("records", Store.rec("customerId", 2, "staffId", 4, "type", 3, "followType", "电话跟进",
				"remarks", "约周末看房", "voiceUrl", "", "recodeTime", "1463000000"));
		backend.store.insert("relations", Store.rec("customerId", 2, "relatedId", 1, "relationName", "朋友", "date", "2016-05-20 10:00:00"));
		CustomerInfoActivity0 a = detail(2);
		// the detail, then its follow-up, contacts and chance summaries, each by its own request
		await(() -> "李强".equals(text(a, R.id.name)) && "电话跟进".equals(text(a, R.id.follow_type))
				&& ((LinearLayout) a.findViewById(R.id.ll_lianxiren)).getChildCount() == 3 && "41".equals(text(a, R.id.etAge)));
		assertEquals("138****0002", text(a, R.id.phone));
		// no face: the name's first letter is drawn at the view's own size
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		a.findViewById(R.id.person_face).draw(canvas);
		assertEquals("李", shadowOf(canvas).getDrawnTextEvent(0).text);
		assertEquals("销邦推荐", text(a, R.id.cus_state));
		assertEquals("当前状态:已到访", text(a, R.id.tv_showtext1));
		assertEquals("1个", text(a, R.id.tv_follow_count));
		String all = texts(a);
		assertTrue(all, all.contains("王芳\n与客户关系:朋友") && all.contains("张伟\n置业顾问") && all.contains("周立\n经纪人"));
		assertEquals(View.GONE, a.findViewById(R.id.linear_jiegou).getVisibility());
		TabLayout tabs = a.findViewById(R.id.tabLayout);
		assertEquals(3, tabs.getTabCount());
		assertEquals("关联客户", tabs.getTabAt(2).getText());
		assertEquals("已到访", text(a, R.id.stage_tv));
	}
}
