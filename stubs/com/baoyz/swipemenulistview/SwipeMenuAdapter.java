/*
 * Part of the stand-in for com.baoyz.swipemenulistview (not served; the app never names this
 * type): wraps the adapter given to a SwipeMenuListView so that each row comes inside a
 * SwipeMenuLayout with its menu, made by the list's SwipeMenuCreator. Data and observers stay
 * with the given adapter.
 */
package com.baoyz.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

class SwipeMenuAdapter extends HeaderViewListAdapter {

    private final ListAdapter adapter;
    private final SwipeMenuListView list;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView list) {
        // A list adapter without headers or footers hands every call on to the wrapped adapter.
        super(null, null, adapter);
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout row;
        if (convertView instanceof SwipeMenuLayout) {
            row = (SwipeMenuLayout) convertView;
            row.setContent(adapter.getView(position, row.content, parent));
            if (row.position != position) {
                // A row reused for another item comes closed.
                row.setSwipe(0);
            }
        } else {
            SwipeMenu menu = new SwipeMenu();
            if (list.creator != null) {
                list.creator.create(menu);
            }
            row = new SwipeMenuLayout(parent.getContext(), adapter.getView(position, null, parent),
                    menu, list.direction, list);
        }
        row.position = position;
        return row;
    }
}
