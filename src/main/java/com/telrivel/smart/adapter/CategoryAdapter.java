/*
 * Binds each CategoryEntity to a list row by showing its full name and loading its image. A second
 * icon is shown, with the name turned red, only when the entity has a non-empty icon path.
 */
package com.telrivel.smart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.adapter.BaseAdapter;
import com.telrivel.smart.R;
import com.telrivel.smart.model.CategoryEntity;
import com.telrivel.smart.utils.xUtilsImageUtils;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    public CategoryAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(final com.androidkun.adapter.ViewHolder holder, Object itemData) {
        CategoryEntity item = (CategoryEntity) itemData;
        holder.setText(R.id.tv_name, "    "+item.getF_FullName());
        // An image path that does not begin with "http" is treated as relative and gets the fixed
        // web host prefixed.
        xUtilsImageUtils.display((ImageView) holder.getView(R.id.iv_url),
                item.getF_ImgUrl().startsWith("http") ? item.getF_ImgUrl() : "http://webapi.example"+item.getF_ImgUrl());
        // Both branches set the icon's visibility because rows are reused. A row that showed an
        // icon must hide it when it is bound to an item without one.
        if (item.getF_IconUrl()!=null && item.getF_IconUrl().length() > 0){
            holder.getView(R.id.iv_right).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_name)).setTextColor(Color.RED);
            xUtilsImageUtils.display((ImageView) holder.getView(R.id.iv_right),
                    item.getF_IconUrl().startsWith("http") ? item.getF_IconUrl() : "http://webapi.example"+item.getF_IconUrl());
        }else{
            holder.getView(R.id.iv_right).setVisibility(View.GONE);
        }
    }
}
