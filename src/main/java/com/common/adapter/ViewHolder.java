/*
 * Caches child view lookups per container in a SparseArray stored as the container's tag, so
 * repeated ids skip findViewById.
 */
package com.common.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T findView(View container, int id) {

        // The container's tag must be unset or this cache; any other tag object fails this cast.
        SparseArray<View> views = (SparseArray<View>) container.getTag();

        if (views == null) {

            views = new SparseArray<View>();

            container.setTag(views);

        }

        View view = views.get(id);

        if (view == null) {

            view = container.findViewById(id);

            views.put(id, view);

        }

        return (T) view;

    }

}
