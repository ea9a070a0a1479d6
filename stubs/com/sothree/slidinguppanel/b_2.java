/*
 * Stand-in for the slide listener of com.sothree.slidinguppanel.SlidingUpPanelLayout (under
 * obfuscated names): a(View, float) on each move of the panel (0 collapsed, 1 expanded), a(View)
 * when it has collapsed, b(View) when it has expanded, c(View) when anchored and d(View) when
 * hidden. This stand-in has no anchor point and no hidden panel, so it never calls c or d.
 */
package com.sothree.slidinguppanel;

import android.view.View;

public interface b_2 {

    void a(View panel, float slideOffset);

    void a(View panel);

    void b(View panel);

    void c(View panel);

    void d(View panel);
}
