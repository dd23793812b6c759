/*
 * Stand-in for the PullToRefreshRecyclerView library (com.androidkun.PullToRefreshRecyclerView): a RecyclerView
 * that refreshes on a pull-down at its top or when asked, showing the header of its BaseAdapter meanwhile.
 */
package com.androidkun;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.androidkun.adapter.BaseAdapter;
import com.androidkun.callback.PullToRefreshListener;

/**
 * The adapter (a {@link BaseAdapter}) owns the header view; this view owns the gesture and the refreshing state.
 * Loading more is not offered: every caller turns it off.
 */
public class PullToRefreshRecyclerView extends RecyclerView {
    /** How far (in dp) a finger must travel down from the list's top to refresh. */
    private static final int PULL_DISTANCE_DP = 60;

    private PullToRefreshListener listener;
    private boolean pullRefreshEnabled;
    private boolean refreshing;
    private float downY;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /** Loading more is not offered by this stand-in, so there is nothing to switch. */
    public void setLoadingMoreEnabled(boolean enabled) {
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    public void onRefresh() {
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Ends a refresh: the header goes back to its idle look. */
    public void setRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * Watches every touch (the list takes the gesture over from its rows once it scrolls): a finger lifted far enough
     * below where it went down, with the list at its top, refreshes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing
                && ev.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                && atTop()) {
            onRefresh();
        }
        return handled;
    }

    /**
     * True when the header row is the first child and not scrolled off. (canScrollVertically(-1) cannot tell: an idle
     * header has no height, so the list reports its first row as scrolled past.)
     */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || (getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop());
    }

    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).setRefreshing(refreshing);
        }
    }
}
