/*
 * Caches child views by id in a SparseArray kept as the parent view's tag, so repeated lookups on
 * a reused view skip findViewById.
 */
package com.zalnolix.im.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T find(View view, int id) {

        T widget = null;

        if (view != null) {

            SparseArray<View> viewHolder = null;

            if (view.getTag() instanceof SparseArray) {

                viewHolder = (SparseArray<View>) view.getTag();

            }

            // A tag that is not a SparseArray is overwritten by the new cache.
            if (viewHolder == null) {

                viewHolder = new SparseArray<>();

                view.setTag(viewHolder);
            }

            widget = (T) viewHolder.get(id);

            if (widget == null) {

                widget = (T) view.findViewById(id);

                viewHolder.put(id, widget);
            }

        }

        // Returns null when view is null or no child has the id.
        return widget;
    }



}
