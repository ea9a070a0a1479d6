/*
 * Stand-in for the actions of a dialog com.a.a.c (under obfuscated names), used to get a button
 * with c.a(a_2). The app asks only for the positive one.
 */
package com.a.a;

public enum a_2 {
    POSITIVE
}
