/*
 * Stand-in for the button callback of the dialog builder com.a.a.d (under obfuscated names):
 * a(c) on the positive button, b(c) on the negative and c(c) on the neutral one. The dialog
 * closes after each. Subclasses override the buttons they handle and may call super.
 */
package com.a.a;

public abstract class e {

    /** The positive button was clicked. */
    public void a(c dialog) {
    }

    /** The negative button was clicked. */
    public void b(c dialog) {
    }

    /** The neutral button was clicked. */
    public void c(c dialog) {
    }
}
