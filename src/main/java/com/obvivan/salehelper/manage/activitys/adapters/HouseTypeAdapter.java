/*
 * House type rows join room and hall counts with 室 and 厅, e.g. shi 3 and ting 2 show as "3室2厅".
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import android.content.Context;

import java.util.List;

/**
 * 选择房源：户型列表
 */
public class HouseTypeAdapter extends TextItemAdapter<VhuxingEntity> {

	public HouseTypeAdapter(Context context, List<VhuxingEntity> list) {
		super(context, list);
	}

	@Override
	String text(VhuxingEntity item) {
		return item.getShi() + "室" + item.getTing() + "厅";
	}
}
