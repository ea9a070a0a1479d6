/*
 * Stand-in for the item click listener of the navigation drawer com.mikepenz.b.a_2 (under
 * obfuscated names): the list, the row (null when selected while not shown), the position, the
 * id and the item.
 */
package com.mikepenz.b;

import android.view.View;
import android.widget.AdapterView;

public interface b_2 {

    void a(AdapterView parent, View view, int position, long id, com.mikepenz.b.b.a.b_2 item);
}
