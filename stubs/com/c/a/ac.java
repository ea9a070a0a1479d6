/*
 * Stand-in for the image loader that the app names com.c.a.ac (Picasso 2.x under obfuscated
 * names, which no release carries): a(Context) gives the loader of that context, a(String) and
 * a(Uri) start a request. It hands on to com.squareup.picasso:picasso 2.5.2.
 */
package com.c.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

public class ac {

    private final Picasso picasso;

    private ac(Picasso picasso) {
        this.picasso = picasso;
    }

    /** The loader of the application that context belongs to. */
    public static ac a(Context context) {
        return new ac(Picasso.with(context));
    }

    /** Starts a request for the image at this path or URL. */
    public Request a(String path) {
        return new Request(picasso.load(path));
    }

    /** Starts a request for the image at this Uri. */
    public Request a(Uri uri) {
        return new Request(picasso.load(uri));
    }
}
