/*
 * Makes a ListView report the full height of all its rows, so it can be placed inside a scrolling
 * parent without its own scrolling.
 */
package com.telrivel.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewEx extends ListView {

    public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEx(Context context) {
        super(context);
    }
    public ListViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     *
     * 功能描述: 为了把在scroll里面嵌套这个ListView,而这个ListView里面显示行数不确定
     *
     * 设定一个很大的值去支持，所有的行都显示出来
     *
     *
     *
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size is shifted right by two bits because a MeasureSpec keeps its mode in the top
        // two bits, and the size must fit the lower 30. AT_MOST lets the list measure every row up
        // to that very large bound.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,

                View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
