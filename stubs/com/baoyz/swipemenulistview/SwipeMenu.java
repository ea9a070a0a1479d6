/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenu (not served): the items that a row of a
 * SwipeMenuListView reveals when swiped.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    /** Adds an item at the end of the menu. */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
