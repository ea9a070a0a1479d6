/*
 * Stand-in for the open/close listener of the navigation drawer com.mikepenz.b.a_2 (under
 * obfuscated names): a(View) when the drawer has opened, b(View) when it has closed.
 */
package com.mikepenz.b;

import android.view.View;

public interface e {

    void a(View drawerView);

    void b(View drawerView);
}
