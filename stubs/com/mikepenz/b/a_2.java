/*
 * Stand-in for the navigation drawer builder that the app names com.mikepenz.b.a_2 (a material
 * drawer under obfuscated names): activity, toolbar, toggle, header layout, items and listeners.
 * a() builds the drawer: the activity's content goes into a support-v4 DrawerLayout whose start
 * drawer holds the header above a ListView of the items. The result is com.mikepenz.b.f.
 */
package com.mikepenz.b;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

public class a_2 {

    private Activity activity;
    private Toolbar toolbar;
    private boolean useToggle;
    private int headerRes;
    private boolean translucentStatusBar = true;
    private e drawerListener;
    private List<com.mikepenz.b.b.a_2> items;
    private b_2 itemClickListener;

    /** The activity whose content the drawer wraps. */
    public a_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The toolbar whose navigation button opens the drawer. */
    public a_2 a(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    /** Whether the drawer gets an ActionBarDrawerToggle on the toolbar. */
    public a_2 a(boolean useToggle) {
        this.useToggle = useToggle;
        return this;
    }

    /** The layout shown above the items. */
    public a_2 b(int headerRes) {
        this.headerRes = headerRes;
        return this;
    }

    /** Whether the status bar is made translucent so the drawer shows under it (default true). */
    public a_2 b(boolean translucentStatusBar) {
        this.translucentStatusBar = translucentStatusBar;
        return this;
    }

    /** The listener of opening and closing. */
    public a_2 a(e drawerListener) {
        this.drawerListener = drawerListener;
        return this;
    }

    /** The items, in list order. */
    public a_2 a(com.mikepenz.b.b.a_2... items) {
        this.items = Arrays.asList(items);
        return this;
    }

    /** The listener of item clicks. */
    public a_2 a(b_2 itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /** Builds the drawer around the activity's content. */
    public f a() {
        if (translucentStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        DrawerLayout layout = new DrawerLayout(activity) {
            // DrawerLayout moves a sliding drawer on in computeScroll, which drawing calls. It is
            // also called on animation frames, so the drawer opens and closes where nothing draws.
            private final Runnable settle = new Runnable() {
                @Override
                public void run() {
                    computeScroll();
                }
            };

            @Override
            public void invalidate() {
                super.invalidate();
                if (settle != null) {
                    removeCallbacks(settle);
                    postOnAnimation(settle);
                }
            }

            @Override
            public void postInvalidateOnAnimation() {
                super.postInvalidateOnAnimation();
                removeCallbacks(settle);
                postOnAnimation(settle);
            }
        };
        layout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout slider = new LinearLayout(activity);
        slider.setOrientation(LinearLayout.VERTICAL);
        slider.setBackgroundColor(Color.WHITE);
        // Touches on the drawer stay in it instead of reaching the content below.
        slider.setClickable(true);
        if (headerRes != 0) {
            slider.addView(LayoutInflater.from(activity).inflate(headerRes, slider, false));
        }
        ListView list = new ListView(activity);
        slider.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        float density = activity.getResources().getDisplayMetrics().density;
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels
                - (int) (56 * density), (int) (320 * density));
        layout.addView(slider, new DrawerLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        root.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ActionBarDrawerToggle toggle = null;
        if (useToggle) {
            toggle = new ActionBarDrawerToggle(activity, layout, toolbar, 0, 0);
            layout.addDrawerListener(toggle);
            toggle.syncState();
        }
        return new f(layout, slider, list, items, toggle, drawerListener, itemClickListener);
    }
}
