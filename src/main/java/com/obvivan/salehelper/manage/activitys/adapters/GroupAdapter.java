package com.obvivan.salehelper.manage.activitys.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;

import java.util.List;

/**
 * 选择房源：组团列表
 */
public class GroupAdapter extends IBaseAdapter<ZuTuansEntity> {

	public GroupAdapter(Context context, List<ZuTuansEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
		}
		ZuTuansEntity item = getItem(position);
		((TextView) convertView).setText(item.getTopic());
		return convertView;
	}
}
