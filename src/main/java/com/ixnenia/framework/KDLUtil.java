/*
 * Sizes a ListView to the full height of its rows, so the list does not scroll on its own.
 */
package com.ixnenia.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class KDLUtil {

    /** Sizes a ListView to show all its rows, for a list inside a ScrollView. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int w = listView.getWidth();
        // Uses the list's width as the limit; before layout the width is 0, so rows are measured
        // without a width limit.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, w > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row view is inflated for each item and measured only, never recycled.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 50 px, a 2 px divider and 8 px of padding at top and bottom give 150
        // + 4 + 16 = 170 px.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
