/*
 * Lists strings as numbered rows, with the item's position in one column and its text in the next.
 */
package com.telrivel.smart.adapter;

import android.content.Context;

import com.telrivel.smart.R;

import java.util.List;

public class ItemLineTwoAdapter extends CommonAdapter<String> {
    public ItemLineTwoAdapter(Context context, List datas) {
        super(context, datas, R.layout.view_item_line_two);
    }

    @Override
    public void convert(ViewHolder holder, String item , int position) {
        // Numbering is 1-based, so position 0 shows "1" and position 4 shows "5".
        holder.setText(R.id.tv_part_one,(position+1)+"");
        holder.setText(R.id.tv_part_two,item);
    }
}
