package com.obvivan.salehelper.detail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.obvivan.salehelper.manage.NewCustomerDetailActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.CustomerInfoActivity0;

import org.junit.Test;

import backend.Store;

public class StageTest extends DetailTests {

	/** A stage before the current one, a stage that needs a room, intention; signing needs a price (NewCustomerDetailActivity, the detail's "当前状态"). */
	@Test
	public void changesStageIntentionAndPrice() {
		login("zhangwei", "123456");
		CustomerInfoActivity0 a = detail(3); // 已认筹, no house
		pick(a.findViewById(R.id.intention_item), 1); // 中意向
		await(() -> Store.num(customer(3).get("intention")) == 2);
		assertEquals("中", text(a, R.id.intention_tv));
		pick(a.findViewById(R.id.stage_item), 0); // 有意向
		awaitToast("无法修改当前状态");
		pick(a.findViewById(R.id.intention_item), 2); // 高意向: saved without the refused stage
		await(() -> Store.num(customer(3).get("intention")) == 3);
		assertEquals(9, Store.num(customer(3).get("stage")));
		pick(a.findViewById(R.id.stage_item), 4); // 已认购
		awaitToast("请先添加房源");
		assertEquals(9, Store.num(customer(3).get("stage")));

		login("liuyang", "123456");
		CustomerInfoActivity0 b = detail(6); // 已认购 with house 3
		click(b, R.id.iv_currentstatus);
		NewCustomerDetailActivity n = next(b, NewCustomerDetailActivity.class);
		pick(n.findViewById(R.id.stage_item), 5); // 已签约
		awaitToast("请输入房屋总价");
		assertEquals(View.VISIBLE, n.findViewById(R.id.price_layout).getVisibility());
		((EditText) n.findViewById(R.id.price_edit)).setText("1700000");
		pick(n.findViewById(R.id.stage_item), 5);
		await(() -> Store.num(customer(6).get("stage")) == 10);
		assertEquals(1700000, Store.num(customer(6).get("dealmony")));
		assertEquals("已签约", text(n, R.id.stage_tv));
		comeBack(b);
		await(() -> "当前状态:已签约".equals(text(b, R.id.tv_showtext1)));
	}
}
