/*
 * Stand-in for the primary item of the navigation drawer com.mikepenz.b.a_2 (under obfuscated
 * names): name (text or string resource), icon (drawable or resource), icon when selected,
 * enabled and identifier. Its row is built in code: the icon and the name.
 */
package com.mikepenz.b.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 implements com.mikepenz.b.b.a.b_2 {

    private String name;
    private int nameRes;
    private Drawable icon;
    private int iconRes;
    private int selectedIconRes;
    private boolean enabled = true;
    private int identifier = -1;

    /** The name. */
    public a_2 a(String name) {
        this.name = name;
        return this;
    }

    /** The name from a string resource. */
    public a_2 d(int nameRes) {
        this.nameRes = nameRes;
        return this;
    }

    /** The icon. */
    public a_2 a(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /** The icon from a drawable resource. */
    public a_2 b(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    /** The icon from a drawable resource while the item is selected. */
    public a_2 c(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
        return this;
    }

    /** Whether the item can be clicked and selected. */
    public a_2 a(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** The identifier that the click listener and the drawer's a(int) use. */
    public a_2 a(int identifier) {
        this.identifier = identifier;
        return this;
    }

    @Override
    public int h() {
        return identifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The row of this item. */
    public View getView(Context context, boolean selected) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
        row.setMinimumHeight((int) (48 * density));
        if (selected) {
            row.setBackgroundColor(0xFFE0E0E0);
        }
        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (selected && selectedIconRes != 0) {
            iconView.setImageResource(selectedIconRes);
        } else if (icon != null) {
            iconView.setImageDrawable(icon);
        } else if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        int size = (int) (32 * density);
        row.addView(iconView, new LinearLayout.LayoutParams(size, size));
        TextView nameView = new TextView(context);
        nameView.setText(name != null ? name : nameRes != 0 ? context.getString(nameRes) : "");
        nameView.setTextSize(16);
        nameView.setTextColor(selected ? 0xFF1565C0 : Color.BLACK);
        nameView.setPadding((int) (24 * density), 0, 0, 0);
        row.addView(nameView);
        return row;
    }
}
