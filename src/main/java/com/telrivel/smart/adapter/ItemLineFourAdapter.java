package com.telrivel.smart.adapter;

import android.content.Context;
import android.view.View;

import com.telrivel.smart.R;

import java.util.List;

public class ItemLineFourAdapter extends CommonAdapter<String[]> {
    public ItemLineFourAdapter(Context context, List datas) {
        super(context, datas, R.layout.view_item_line_four);
    }
    @Override
    public void convert(ViewHolder holder, String[] item , int position) {
        holder.setText(R.id.tv_part_one,item[0]);
        holder.setText(R.id.tv_part_two,item[1]);
        holder.setText(R.id.tv_part_three,item[2]);
        holder.setText(R.id.tv_part_four,item[3]);
        // Only an array of exactly five fills and shows the fifth column. Any other length hides
        // it, so a reused row shows it again when it gets five.
        if (item.length == 5){
            holder.setText(R.id.tv_part_five,item[4]);
            holder.getView(R.id.tv_part_five).setVisibility(View.VISIBLE);
        }else{
            holder.hide(R.id.tv_part_five);
        }
    }
}
