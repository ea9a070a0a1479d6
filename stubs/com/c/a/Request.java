/*
 * Stand-in for the request of the image loader com.c.a.ac (Picasso's RequestCreator under
 * obfuscated names; the app never names this type): placeholder, error image, size, and the
 * ImageView or target that the image lands in. It hands on to Picasso 2.5.2.
 */
package com.c.a;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public class Request {

    private final RequestCreator creator;

    Request(RequestCreator creator) {
        this.creator = creator;
    }

    /** The drawable shown while the image loads. */
    public Request b(int placeholderResId) {
        creator.placeholder(placeholderResId);
        return this;
    }

    /** The drawable shown when the image can't be loaded. */
    public Request a(int errorResId) {
        creator.error(errorResId);
        return this;
    }

    /** Scales the image down to this size in pixels. */
    public Request a(int targetWidth, int targetHeight) {
        creator.resize(targetWidth, targetHeight);
        return this;
    }

    /** Loads the image into the view. */
    public void a(ImageView target) {
        creator.into(target);
    }

    /** Loads the image and hands the bitmap to the target. */
    public void a(av target) {
        creator.into(target);
    }
}
