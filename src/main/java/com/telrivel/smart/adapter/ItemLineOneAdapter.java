/*
 * Shows one string per row in a single text column of the fixed one-column layout.
 */
package com.telrivel.smart.adapter;

import android.content.Context;

import com.telrivel.smart.R;

import java.util.List;

public class ItemLineOneAdapter extends CommonAdapter<String> {
    public ItemLineOneAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.view_item_line_one);
    }

    @Override
    public void convert(ViewHolder holder, String item , int position) {
        holder.setText(R.id.tv_part_one,item);
    }
}
