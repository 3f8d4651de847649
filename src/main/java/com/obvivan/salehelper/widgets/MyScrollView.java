package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.util.AttributeSet;

import cc.zhipu.library.widget.refresh.RefreshScrollView;

/**
 * A pull-to-refresh ScrollView that also reports its scroll position.
 */
public class MyScrollView extends RefreshScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}
