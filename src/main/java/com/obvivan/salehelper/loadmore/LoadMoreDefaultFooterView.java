/*
 * One centered grey line of text that shows whatever load-more state the container reports, and
 * hides itself while more pages remain.
 */
package com.obvivan.salehelper.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * The footer that LoadMoreListViewContainer.useDefaultFooter() adds under the list: one line
 * telling the load-more state.
 */
public class LoadMoreDefaultFooterView extends TextView implements LoadMoreUIHandler {

	public LoadMoreDefaultFooterView(Context context) {
		super(context);
		// 48 dp converted to pixels, e.g. a density of 2.0 gives a footer 96 px tall.
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		setTextSize(14);
		// Stays hidden until the container reports its first state.
		setVisibility(GONE);
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		show("正在加载…");
	}

	@Override
	public void onLoadFinish(LoadMoreContainer container, boolean emptyResult, boolean hasMore) {
		// Pending pages leave nothing to announce. Otherwise the text tells an empty result apart
		// from the end of the list.
		if (hasMore) {
			setVisibility(GONE);
		} else {
			show(emptyResult ? "暂无数据" : "没有更多了");
		}
	}

	@Override
	public void onWaitToLoadMore(LoadMoreContainer container) {
		show("点击加载更多");
	}

	@Override
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
		show(errorMessage);
	}

	private void show(String text) {
		setText(text);
		setVisibility(VISIBLE);
	}
}
