/*
 * Callbacks that let a load-more footer reflect each LoadMoreContainer state: loading, finished,
 * waiting or failed.
 */
package com.obvivan.salehelper.loadmore;

public interface LoadMoreUIHandler {

    public void onLoading(LoadMoreContainer loadMoreContainer);

    public void onLoadFinish(LoadMoreContainer loadMoreContainer, boolean emptyResult, boolean hasMore);

    public void onWaitToLoadMore(LoadMoreContainer loadMoreContainer);

    public void onLoadError(LoadMoreContainer loadMoreContainer, int errorCode, String errorMessage);
}
