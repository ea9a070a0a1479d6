/*
 * Holds one row's two TextViews; TwoLineAdapter stores it in the row view's tag.
 */
package com.jalvemex.music.adapter;

import android.widget.TextView;

/**
 *
 * 元件保持體
 *
 */
class TwoLineHolder {
    public TextView title;
    public TextView subtitle;
    final TwoLineAdapter adapter;

    TwoLineHolder(TwoLineAdapter adapter) {
        this.adapter = adapter;
    }
}
