package com.telrivel.smart.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout manager for a list shown whole inside a scrolling page: the RecyclerView
 * measures itself around all of its rows (auto-measure) when its height is wrap_content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
