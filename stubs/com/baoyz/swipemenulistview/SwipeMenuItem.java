/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem (not served, members under obfuscated
 * names): one item of a swipe menu, with a(Drawable) its background, b(int) its width in pixels
 * and a(int) its icon resource.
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
    public void a(Drawable background) {
        this.background = background;
    }

    /** The width in pixels. */
    public void b(int width) {
        this.width = width;
    }

    /** The icon, a drawable resource. */
    public void a(int icon) {
        this.icon = icon;
    }
}
