/*
 * Stand-in for the PullToRefreshRecyclerView library (com.androidkun.callback.PullToRefreshListener): what a
 * PullToRefreshRecyclerView asks its owner to do.
 */
package com.androidkun.callback;

public interface PullToRefreshListener {

    void onRefresh();

    void onLoadMore();
}
