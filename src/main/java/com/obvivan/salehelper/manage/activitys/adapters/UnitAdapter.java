/*
 * Unit rows show the unit number with the 单元 suffix, e.g. 2 shows as "2单元".
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import android.content.Context;

import java.util.List;

/**
 * 选择房源：单元列表
 */
public class UnitAdapter extends TextItemAdapter<VunitsEntity> {

	public UnitAdapter(Context context, List<VunitsEntity> list) {
		super(context, list);
	}

	@Override
	String text(VunitsEntity item) {
		return item.getDanyuan() + "单元";
	}
}
