/*
 * Stand-in for the ViewBadger library (com.readystatesoftware.viewbadger; not served by any
 * registry): a small TextView badge over a target view. The target is wrapped in a FrameLayout
 * that takes its place and layout params; the badge sits in a corner of it (position 1-5:
 * top left, top right, bottom left, bottom right, centre; other values: top right), hidden until
 * show().
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (4 * density);
        setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        setTextColor(Color.WHITE);
        setTextSize(12);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * density);
        setBackground(bg);
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }

    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
        case 1:
            gravity = Gravity.TOP | Gravity.LEFT;
            break;
        case 3:
            gravity = Gravity.BOTTOM | Gravity.LEFT;
            break;
        case 4:
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
            break;
        case 5:
            gravity = Gravity.CENTER;
            break;
        default:
            gravity = Gravity.TOP | Gravity.RIGHT;
            break;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
