/*
 * Stand-in for the SnappingSeekBar library's helpers (com.tobishiba.snappingseekbar.library; not
 * served by any registry): calls a listener once, after the view's next layout pass.
 */
package com.tobishiba.snappingseekbar.library.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class UiUtils {
    public interface LayoutPreparedListener {
        void onLayoutPrepared(View preparedView);
    }

    public static void waitForLayoutPrepared(final View view, final LayoutPreparedListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onLayoutPrepared(view);
            }
        });
    }
}
