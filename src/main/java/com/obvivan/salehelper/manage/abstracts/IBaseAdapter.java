/*
 * Base adapter over a caller-owned list: count, item and id read that list directly, and
 * updateList swaps it and refreshes.
 */
package com.obvivan.salehelper.manage.abstracts;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有调用者给的那个 List(不复制)
 */
public abstract class IBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private List<T> mList;

	public IBaseAdapter(Context context, List<T> list) {
		mContext = context;
		// null becomes an empty list, so getCount never meets null.
		mList = list == null ? new ArrayList<T>() : list;
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * 换成给定的 List 并刷新
	 */
	public void updateList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the row position.
		return position;
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V $(View parent, int id) {
		return (V) parent.findViewById(id);
	}
}
