/*
 * Stand-in for the dialog builder that the app names com.a.a.d (a material dialog builder under
 * obfuscated names, not served under these names): title, content, custom view, positive,
 * negative and neutral buttons with their texts and colours, cancelable and a button callback.
 * a() builds the dialog c, b() builds and shows it. Built on android.app.AlertDialog.
 */
package com.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

public class d {

    final Context context;
    CharSequence title;
    CharSequence content;
    View customView;
    View customViewParent;
    CharSequence positiveText;
    CharSequence negativeText;
    CharSequence neutralText;
    Integer positiveColor;
    Integer negativeColor;
    boolean cancelable = true;
    e callback;

    public d(Context context) {
        this.context = context;
    }

    /** Title. */
    public d a(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Title from a string resource. */
    public d a(int titleRes) {
        return a(context.getText(titleRes));
    }

    /** Content text. */
    public d b(CharSequence content) {
        this.content = content;
        return this;
    }

    /** Text of the positive button. */
    public d c(CharSequence positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    /** Text of the positive button from a string resource. */
    public d b(int positiveRes) {
        return c(context.getText(positiveRes));
    }

    /** Text of the neutral button. */
    public d d(CharSequence neutralText) {
        this.neutralText = neutralText;
        return this;
    }

    /** Text of the negative button. */
    public d e(CharSequence negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /** Text of the negative button from a string resource. */
    public d c(int negativeRes) {
        return e(context.getText(negativeRes));
    }

    /** Text colour of the positive button. */
    public d d(int color) {
        this.positiveColor = color;
        return this;
    }

    /** Text colour of the negative button. */
    public d e(int color) {
        this.negativeColor = color;
        return this;
    }

    /** Whether Back and a touch outside close the dialog. */
    public d a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The custom view, inflated from a layout and put in a ScrollView when wrapInScroll is set. */
    public d a(int layoutRes, boolean wrapInScroll) {
        customView = LayoutInflater.from(context).inflate(layoutRes, null);
        customViewParent = customView;
        if (wrapInScroll) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(customView);
            customViewParent = scroll;
        }
        return this;
    }

    /** The callback of the buttons. */
    public d a(e callback) {
        this.callback = callback;
        return this;
    }

    /** Builds the dialog. */
    public c a() {
        return new c(this);
    }

    /** Builds the dialog and shows it. */
    public c b() {
        c dialog = a();
        dialog.show();
        return dialog;
    }
}
