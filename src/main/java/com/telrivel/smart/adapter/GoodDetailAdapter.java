/*
 * Renders ItemLineEntity rows in one of two looks chosen by the item's type. Type 0 is a section
 * title with divider lines, and any other type is a plain text line.
 */
package com.telrivel.smart.adapter;

import android.content.Context;
import android.view.View;

import com.telrivel.smart.R;
import com.telrivel.smart.model.ItemLineEntity;

import java.util.List;

public class GoodDetailAdapter extends CommonAdapter<ItemLineEntity> {
    public GoodDetailAdapter(Context context, List<ItemLineEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ItemLineEntity item, int position) {
        // Every branch sets all four views' visibility, so a reused row switched between title and
        // text mode never keeps views from its previous item. For example, type 1 after type 0
        // hides the title and both dividers.
        if (item.getType()==0){
            holder.getView(R.id.tv_title).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_title_splite_one).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_title_splite_two).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_part_one).setVisibility(View.GONE);
            holder.setText(R.id.tv_title,item.getContent());
        }else{
            holder.getView(R.id.tv_title).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_splite_one).setVisibility(View.GONE);
            holder.getView(R.id.ll_title_splite_two).setVisibility(View.GONE);
            holder.getView(R.id.tv_part_one).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_part_one,item.getContent());
        }
    }
}
