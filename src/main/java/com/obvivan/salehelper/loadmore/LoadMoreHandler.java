package com.obvivan.salehelper.loadmore;

/**
 * Load more handler, will be invoked while list scroll to end
 */
public interface LoadMoreHandler {

    /**
     * The container is passed in so the handler can later report loadMoreFinish or loadMoreError
     * on it.
     */
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
