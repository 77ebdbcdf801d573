package com.lanlelia.nvchuang.common;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's child views once and keeps them in a SparseArray set as the row's tag, so a
 * recycled convertView is not searched again.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    // Other names callers use for get.
    public static <T extends View> T find(View view, int id) {
        return get(view, id);
    }

    public static <T extends View> T findView(View view, int id) {
        return get(view, id);
    }
}
