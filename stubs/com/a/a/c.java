/*
 * Stand-in for the dialog that the app names com.a.a.c (a material dialog under obfuscated
 * names), built by the builder com.a.a.d: an android.app.AlertDialog whose buttons call the
 * builder's callback (com.a.a.e) and then close it. a() gives the custom view, a(a_2) a button.
 */
package com.a.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class c extends AlertDialog {

    private final d builder;

    c(final d builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.customViewParent != null) {
            setView(builder.customViewParent);
        }
        setCancelable(builder.cancelable);
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.callback == null) {
                    return;
                }
                if (which == BUTTON_POSITIVE) {
                    builder.callback.a(c.this);
                } else if (which == BUTTON_NEGATIVE) {
                    builder.callback.b(c.this);
                } else {
                    builder.callback.c(c.this);
                }
            }
        };
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, buttons);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, buttons);
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, buttons);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder.positiveColor != null) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        }
        if (builder.negativeColor != null) {
            getButton(BUTTON_NEGATIVE).setTextColor(builder.negativeColor);
        }
    }

    /** The custom view that the builder inflated, or null. */
    public View a() {
        return builder.customView;
    }

    /** The button of this action; the dialog's views are made first if it isn't shown yet. */
    public View a(a_2 action) {
        create();
        return getButton(BUTTON_POSITIVE);
    }
}
