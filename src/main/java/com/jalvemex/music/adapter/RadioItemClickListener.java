/*
 * Callback for a click on a view inside a list row, passing the row's position.
 */
package com.jalvemex.music.adapter;

import android.view.View;

public interface RadioItemClickListener {
    public void onItemClick(View v, int position);
}
