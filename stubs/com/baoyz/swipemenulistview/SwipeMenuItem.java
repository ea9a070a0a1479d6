/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem (not served): one item of a swipe
 * menu, with its background, its width in pixels and its icon resource.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    Drawable background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    /** The background. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** The width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** The icon, a drawable resource. */
    public void setIcon(int icon) {
        this.icon = icon;
    }
}
