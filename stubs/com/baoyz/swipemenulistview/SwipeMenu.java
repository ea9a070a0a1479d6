/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenu (not served, members under obfuscated
 * names): the items that a row of a SwipeMenuListView reveals when swiped. a(SwipeMenuItem) adds
 * one.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    /** Adds an item at the end of the menu. */
    public void a(SwipeMenuItem item) {
        items.add(item);
    }
}
