/*
 * Stand-in for the animation adapter that the app names com.nhaarman.listviewanimations.a.a.a_2
 * (an adapter wrapper of a list animation library under obfuscated names): it wraps a BaseAdapter
 * and lets each row of its list (set with a(AbsListView)) fade and slide in the first time it
 * shows. Data and observers stay with the wrapped adapter, so notifying that adapter updates
 * the list.
 */
package com.nhaarman.listviewanimations.a.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

public class a_2 extends HeaderViewListAdapter {

    private final BaseAdapter adapter;
    private AbsListView listView;
    /** Rows up to this position have already been animated. */
    private int lastAnimated = -1;

    public a_2(BaseAdapter adapter) {
        // A list adapter without headers or footers hands every call on to the wrapped adapter.
        super(null, null, adapter);
        this.adapter = adapter;
    }

    /** The list that shows this adapter; its rows are animated. */
    public void a(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        if (listView != null && position > lastAnimated) {
            lastAnimated = position;
            view.setAlpha(0);
            view.setTranslationY(listView.getHeight() / 4f);
            view.animate().alpha(1).translationY(0).setDuration(300).start();
        }
        return view;
    }
}
