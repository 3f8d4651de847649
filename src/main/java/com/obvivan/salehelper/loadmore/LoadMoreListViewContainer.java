/*
 * Scroll events of the inner list feed onReachEnd. With auto-loading on, that starts a load
 * through tryLoadMore; with it off, it asks the UI handler to show a tap prompt. tryLoadMore sets
 * the loading flag and calls the LoadMoreHandler. The caller must answer with loadMoreFinish or
 * loadMoreError, which clear the flag and set hasMore, listEmpty and loadError for the next
 * attempt. The footer view and the UI handler are separate hooks, which useDefaultFooter joins.
 */
package com.obvivan.salehelper.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Wraps the list that is its first child (in XML) and asks the LoadMoreHandler for the next page
 * when the list's last item shows. It asks once and waits for loadMoreFinish or loadMoreError;
 * after loadMoreFinish(.., false) it asks no more. A tap on the footer asks again (after an error,
 * or when auto-loading is off).
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

	private ListView listView;
	private View footerView;
	private LoadMoreUIHandler uiHandler;
	private LoadMoreHandler handler;
	private AbsListView.OnScrollListener outerScrollListener;
	private boolean autoLoadMore = true;
	private boolean showLoadingForFirstPage;
	private boolean loading;
	private boolean listEmpty = true;
	private boolean hasMore;
	private boolean loadError;

	public LoadMoreListViewContainer(Context context) {
		super(context);
	}

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child must be a ListView, or this cast throws. setLoadMoreView uses this
		// field, so footers can only be set after inflation.
		listView = (ListView) getChildAt(0);
		// Replaces any scroll listener already on the list. Other listeners must register through
		// setOnScrollListener to keep getting events.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (outerScrollListener != null) {
					outerScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (outerScrollListener != null) {
					outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// totalItemCount includes the footer, so the end is reached when the footer row
				// shows, e.g. first 8 + visible 5 >= total 13. The zero check skips a list with no
				// rows.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					onReachEnd();
				}
			}
		});
	}

	public void useDefaultFooter() {
		LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
		setLoadMoreView(footer);
		setLoadMoreUIHandler(footer);
	}

	private void onReachEnd() {
		// Runs on every scroll event at the end. An open request or an unanswered error stops
		// repeats; after an error only a footer tap retries.
		if (loading || loadError) {
			return;
		}
		if (autoLoadMore) {
			tryLoadMore();
		} else if (hasMore && uiHandler != null) {
			uiHandler.onWaitToLoadMore(this);
		}
	}

	private void tryLoadMore() {
		if (loading || handler == null) {
			return;
		}
		// A load goes ahead only when more pages are known, when retrying after an error, or for
		// the first page when showLoadingForFirstPage is set and nothing has loaded. In the
		// starting state (hasMore false, listEmpty true) only that last case passes.
		if (!hasMore && !loadError && !(showLoadingForFirstPage && listEmpty)) {
			return;
		}
		// Flags and UI are set before the handler is called, so a handler that calls
		// loadMoreFinish synchronously leaves the final state, not the loading one.
		loading = true;
		loadError = false;
		if (uiHandler != null) {
			uiHandler.onLoading(this);
		}
		handler.onLoadMore(this);
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {
		this.showLoadingForFirstPage = showLoading;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		outerScrollListener = listener;
	}

	@Override
	public void setLoadMoreView(View view) {
		if (footerView != null) {
			listView.removeFooterView(footerView);
		}
		footerView = view;
		// Added as a non-selectable footer. A tap runs the same checks as reaching the end.
		listView.addFooterView(view, null, false);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryLoadMore();
			}
		});
	}

	@Override
	public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler) {
		uiHandler = loadMoreUIHandler;
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler handler) {
		this.handler = handler;
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		loading = false;
		loadError = false;
		// Stays true only for an empty page that promises more, i.e. (true, true). finish(true,
		// false) makes both flags false, so tryLoadMore refuses all later loads.
		listEmpty = emptyResult && hasMore;
		this.hasMore = hasMore;
		if (uiHandler != null) {
			uiHandler.onLoadFinish(this, emptyResult, hasMore);
		}
	}

	@Override
	public void loadMoreError(int errorCode, String errorMessage) {
		loading = false;
		// Blocks automatic loads until a footer tap passes tryLoadMore's error case.
		loadError = true;
		if (uiHandler != null) {
			uiHandler.onLoadError(this, errorCode, errorMessage);
		}
	}
}
