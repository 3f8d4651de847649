package com.obvivan.salehelper.manage.activitys.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;

import java.util.List;

/**
 * 选择房源：楼栋列表
 */
public class BuidingAdater extends IBaseAdapter<VResidenceBuildingsEntity> {

	public BuidingAdater(Context context, List<VResidenceBuildingsEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
		}
		VResidenceBuildingsEntity item = getItem(position);
		((TextView) convertView).setText(item.getName() + "栋");
		return convertView;
	}
}
