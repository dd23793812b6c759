/*
 * Binds each ChefEntity to a list row by showing its padded full name and loading the chef image
 * into the row's image view.
 */
package com.telrivel.smart.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.androidkun.adapter.BaseAdapter;
import com.telrivel.smart.R;
import com.telrivel.smart.model.ChefEntity;
import com.telrivel.smart.utils.xUtilsImageUtils;

import java.util.List;

public class ChefsAdapter extends BaseAdapter {
    public ChefsAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(final com.androidkun.adapter.ViewHolder holder, Object itemData) {
        ChefEntity item = (ChefEntity) itemData;
        holder.setText(R.id.tv_name, "    "+item.getF_FullName());
        // A path not starting with "http" is taken as relative and joined to the fixed web host. A
        // full URL is used as it is.
        xUtilsImageUtils.display((ImageView) holder.getView(R.id.iv_url),
                item.getF_ChefiImgUrl().startsWith("http") ? item.getF_ChefiImgUrl() : "http://webapi.example"+item.getF_ChefiImgUrl());
    }
}
