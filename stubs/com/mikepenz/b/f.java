/*
 * Stand-in for the navigation drawer that the builder com.mikepenz.b.a_2 makes (a material
 * drawer's result under obfuscated names): selection by identifier, open state, closing, the
 * toggle, the saved state, and updating an item's name or icon. A click on an item (or its
 * selection with a(int)) selects it and reports it with the item to the builder's listener.
 */
package com.mikepenz.b;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

public class f {

    private final DrawerLayout layout;
    private final View slider;
    private final ListView list;
    private final List<com.mikepenz.b.b.a_2> items;
    private final ActionBarDrawerToggle toggle;
    private final b_2 itemClickListener;
    private final BaseAdapter adapter;
    private int selected = -1;

    f(DrawerLayout layout, View slider, ListView list, final List<com.mikepenz.b.b.a_2> items,
      ActionBarDrawerToggle toggle, final e drawerListener, b_2 itemClickListener) {
        this.layout = layout;
        this.slider = slider;
        this.list = list;
        this.items = items;
        this.toggle = toggle;
        this.itemClickListener = itemClickListener;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return items.get(position).isEnabled();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return items.get(position).getView(parent.getContext(), position == selected);
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click(view, position);
                a();
            }
        });
        if (drawerListener != null) {
            layout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    drawerListener.a(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    drawerListener.b(drawerView);
                }
            });
        }
    }

    private void click(View view, int position) {
        selected = position;
        adapter.notifyDataSetChanged();
        if (itemClickListener != null) {
            itemClickListener.a(list, view, position, position, items.get(position));
        }
    }

    /** Selects the enabled item with this identifier and reports it as clicked. */
    public void a(int identifier) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).h() == identifier && items.get(i).isEnabled()) {
                click(list.getChildAt(i - list.getFirstVisiblePosition()), i);
                return;
            }
        }
    }

    /** Whether the drawer is open. */
    public boolean b() {
        return layout.isDrawerOpen(slider);
    }

    /** Closes the drawer. */
    public void a() {
        layout.closeDrawer(slider);
    }

    /** The toggle on the toolbar, or null when the builder made none. */
    public ActionBarDrawerToggle d() {
        return toggle;
    }

    /** Puts the selected position into the state and returns it. */
    public Bundle a(Bundle state) {
        state.putInt("drawer_selection", selected);
        return state;
    }

    /** Sets the icon of the item at this position. */
    public void a(Drawable icon, int position) {
        items.get(position).a(icon);
        adapter.notifyDataSetChanged();
    }

    /** Sets the name of the item at this position. */
    public void a(String name, int position) {
        items.get(position).a(name);
        adapter.notifyDataSetChanged();
    }
}
