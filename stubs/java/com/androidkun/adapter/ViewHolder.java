/*
 * Stand-in for the PullToRefreshRecyclerView library (com.androidkun.adapter.ViewHolder): a row of a BaseAdapter
 * with lookups of its child views by id.
 */
package com.androidkun.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }
}
