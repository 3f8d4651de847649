/*
 * Contract for a list wrapper that loads further pages: callers set the loading view, its UI
 * handler and the load handler, then report each page's outcome through loadMoreFinish or
 * loadMoreError.
 */
package com.obvivan.salehelper.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

    public void setAutoLoadMore(boolean autoLoadMore);

    public void setShowLoadingForFirstPage(boolean showLoading);

    public void setOnScrollListener(AbsListView.OnScrollListener listener);

    public void setLoadMoreView(View view);

    public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler);

    public void setLoadMoreHandler(LoadMoreHandler handler);

    public void loadMoreFinish(boolean emptyResult, boolean hasMore);

    public void loadMoreError(int errorCode, String errorMessage);

}
