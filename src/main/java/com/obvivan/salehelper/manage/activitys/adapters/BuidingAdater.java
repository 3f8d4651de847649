/*
 * Building rows show the entity's name with the 栋 suffix, e.g. name "3" shows as "3栋".
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import android.content.Context;

import java.util.List;

/**
 * 选择房源：楼栋列表
 */
public class BuidingAdater extends TextItemAdapter<VResidenceBuildingsEntity> {

	public BuidingAdater(Context context, List<VResidenceBuildingsEntity> list) {
		super(context, list);
	}

	@Override
	String text(VResidenceBuildingsEntity item) {
		return item.getName() + "栋";
	}
}
