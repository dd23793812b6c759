/*
 * Inflates a row layout once and stores itself in the row's tag, so recycled rows can recover it.
 * It caches child views by ID after their first lookup, and its setters return the holder so calls
 * can be chained.
 */
package com.telrivel.smart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();
    private int mPosition;
    private View mConvertView;

    public ViewHolder(Context context, ViewGroup parent, int position, int layoutId) {
        mPosition = position;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * A null convertView means a new row is inflated. Otherwise the holder is read back from the
     * tag set in the constructor, and only the position is updated, so the layout ID is ignored
     * for reused rows.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int position, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, position, layoutId);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }

    /**
     * The first call for an ID runs findViewById and caches the result. Later calls read the
     * cache. An ID missing from the layout caches null and is searched again next time.
     */
    public <T extends View> T getView(int viewID) {
        View view = mViews.get(viewID);
        if (view == null) {
            view = mConvertView.findViewById(viewID);
            mViews.put(viewID, view);
        }
        return (T) view;
    }

    public View getmConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewID, String text) {
        ((TextView) getView(viewID)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    public ViewHolder hide(int viewId) {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }

    public ViewHolder setBackground(int viewId, int drawableRes) {
        getView(viewId).setBackgroundResource(drawableRes);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    public int getmPosition() {
        return mPosition;
    }
}
