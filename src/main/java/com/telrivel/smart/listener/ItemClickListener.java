/*
 * Turns the raw touch stream of a RecyclerView into item click and long-click callbacks.
 * onInterceptTouchEvent passes each event to a gesture detector and never claims the stream. The
 * detector's single-tap-up and long-press handlers find the child view under the touch point and
 * report it with its adapter position.
 */
package com.telrivel.smart.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 描    述：RecyclerView 点击监听
 */
public class ItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }

    /**
     * The anonymous gesture listener captures recyclerView, so one instance serves exactly one
     * list.
     */
    public ItemClickListener(final RecyclerView recyclerView, OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // findChildViewUnder returns null when the touch lands on empty space between or
                // after items, and then nothing is reported. getChildAdapterPosition can be
                // RecyclerView.NO_POSITION (-1) while adapter updates are pending, and that value
                // is passed on as is.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && clickListener != null) {
                    clickListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && clickListener != null) {
                    clickListener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves scrolling and child click handling to the RecyclerView.
        return false;
    }

}
