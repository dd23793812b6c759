/*
 * Stand-in for the PullToRefreshRecyclerView library (com.androidkun.adapter.BaseAdapter): a RecyclerView adapter
 * whose position 0 is the refresh header and whose item i sits at position i + 1.
 */
package com.androidkun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows are inflated from the layout given and filled by {@link #convert}. The header is a TextView built here;
 * PullToRefreshRecyclerView switches it between idle (hidden, no height) and refreshing through
 * {@link #setRefreshing}.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final int layoutId;
    private List<?> datas;
    private boolean refreshing;

    public BaseAdapter(Context context, int layoutId, List<?> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    /** Fills a row's views from its item. */
    public abstract void convert(ViewHolder holder, Object itemData);

    /** Takes the new items; the caller tells the adapter the data changed. */
    public void setDatas(List<?> datas) {
        this.datas = datas;
    }

    /** Shows the header as refreshing, or back in its idle look. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(context);
            header.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding);
            header.setText("Refreshing...");
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new ViewHolder(header);
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            // A hidden child still takes its measured height in a RecyclerView, so idle also means no height.
            holder.itemView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
            holder.itemView.getLayoutParams().height = refreshing ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            return;
        }
        convert(holder, datas.get(position - 1));
    }
}
