/*
 * Shared row logic for the house-selection lists. Subclasses only supply text(), and getView puts
 * it into a reused one-line row.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.abstracts.IBaseAdapter;

import java.util.List;

/**
 * 选择房源的筛选列表：每行一段文字
 */
abstract class TextItemAdapter<T> extends IBaseAdapter<T> {

	TextItemAdapter(Context context, List<T> list) {
		super(context, list);
	}

	abstract String text(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, since the cast below assumes it.
			convertView = View.inflate(mContext, R.layout.pop_menu_text, null);
		}
		((TextView) convertView).setText(text(getItem(position)));
		return convertView;
	}
}
