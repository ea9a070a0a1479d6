/*
 * Part of the stand-in for com.baoyz.swipemenulistview (not served; the app never names this
 * type): one row of a SwipeMenuListView. It holds the row that the list's adapter made and,
 * hidden beside it, the row's menu; a swipe moves the row aside by up to the menu's width and
 * shows the menu, whose items report their clicks to the list.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SwipeMenuLayout extends FrameLayout {

    final SwipeMenu menu;
    private final int direction;
    private final LinearLayout menuView;
    private int menuWidth;
    View content;
    int position;
    /** How far the row is moved aside, 0 (closed) to the menu's width (open). */
    float swipe;

    SwipeMenuLayout(Context context, View content, SwipeMenu menu, int direction,
                    final SwipeMenuListView list) {
        super(context);
        this.menu = menu;
        this.direction = direction;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            ImageView itemView = new ImageView(context);
            itemView.setBackground(item.background);
            if (item.icon != 0) {
                itemView.setImageResource(item.icon);
            }
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.menuItemClicked(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.width,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            menuWidth += item.width;
        }
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, direction == 1 ? Gravity.END : Gravity.START));
        setContent(content);
        setSwipe(0);
    }

    /** Puts the adapter's row in place of the one shown. */
    void setContent(View newContent) {
        if (newContent != content) {
            if (content != null) {
                removeView(content);
            }
            content = newContent;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    boolean hasMenu() {
        return menuWidth > 0;
    }

    /** Moves the row aside by this many pixels, within 0 and the menu's width. */
    void setSwipe(float amount) {
        swipe = Math.max(0, Math.min(menuWidth, amount));
        content.setTranslationX(-direction * swipe);
        menuView.setTranslationX(direction * (menuWidth - swipe));
    }

    /** Shows the whole menu when the row was moved at least half way, else hides it. */
    boolean settle() {
        setSwipe(swipe * 2 >= menuWidth ? menuWidth : 0);
        return swipe > 0;
    }
}
