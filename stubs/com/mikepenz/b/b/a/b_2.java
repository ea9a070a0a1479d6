/*
 * Stand-in for the item type of the navigation drawer com.mikepenz.b.a_2 (under obfuscated
 * names): h() is the item's identifier.
 */
package com.mikepenz.b.b.a;

public interface b_2 {

    int h();
}
