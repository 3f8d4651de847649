/*
 * Caches one inflated row and the child views found in it. get() makes a new holder only when
 * convertView is null. Otherwise it returns the holder that the constructor stored in the recycled
 * view's tag, so every row passed back to it must have been made by this class. getView looks each
 * id up once and then serves it from mViews.
 */
package com.obvivan.salehelper.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * CommonAdapter 的行视图缓存
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// With attachToRoot false, the parent's layout params are applied, but the list view is
		// left to add the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	public View getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = mConvertView.findViewById(id);
			mViews.put(id, view);
		}
		return view;
	}

	public ViewHolder setText(int id, String text) {
		((TextView) getView(id)).setText(text);
		return this;
	}

	/**
	 * 依次填充：TextView 显示文字，ImageView 按地址加载图片
	 */
	public void bindData(int[] ids, String[] values) {
		// values is read by the same index as ids, so it must be at least as long as ids. A view
		// that is neither a TextView nor an ImageView is skipped.
		for (int i = 0; i < ids.length; i++) {
			View view = getView(ids[i]);
			if (view instanceof TextView) {
				((TextView) view).setText(values[i]);
			} else if (view instanceof ImageView) {
				ImageLoader.getInstance().displayImage(values[i], (ImageView) view);
			}
		}
	}
}
