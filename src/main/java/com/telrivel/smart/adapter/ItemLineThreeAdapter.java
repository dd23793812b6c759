/*
 * Renders each CookGuidEntity as a row with a background resource, a flag image and a title. All
 * three are taken from the entity's values.
 */
package com.telrivel.smart.adapter;

import android.content.Context;

import com.telrivel.smart.R;
import com.telrivel.smart.model.CookGuidEntity;

import java.util.List;

public class ItemLineThreeAdapter extends CommonAdapter<CookGuidEntity> {
    public ItemLineThreeAdapter(Context context, List datas) {
        super(context, datas, R.layout.view_item_line_three);
    }

    @Override
    public void convert(ViewHolder holder, CookGuidEntity item , int position) {
        // The colour value is applied as a background resource ID, not as a raw colour.
        holder.setBackground(R.id.ll_line_three,item.getColor());
        holder.setImageResource(R.id.iv_flg,item.getFlag());
        holder.setText(R.id.tv_title,item.getTitle());
    }
}
