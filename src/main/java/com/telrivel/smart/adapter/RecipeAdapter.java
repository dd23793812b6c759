/*
 * Binds each GoodEntity to a row by showing its full name as the title and loading its image from
 * the stored path.
 */
package com.telrivel.smart.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.androidkun.adapter.BaseAdapter;
import com.telrivel.smart.R;
import com.telrivel.smart.model.GoodEntity;
import com.telrivel.smart.utils.xUtilsImageUtils;

import java.util.List;

public class RecipeAdapter extends BaseAdapter {
    public RecipeAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(final com.androidkun.adapter.ViewHolder holder, Object itemData) {
        GoodEntity item = (GoodEntity) itemData;
        holder.setText(R.id.tv_title, item.getF_FullName());
        // Unlike the category and chef adapters, this passes the image path unchanged, without
        // adding a host prefix.
        xUtilsImageUtils.display((ImageView) holder.getView(R.id.iv_url), item.getF_ImgUrl());
    }
}
