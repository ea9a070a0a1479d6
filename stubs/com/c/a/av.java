/*
 * Stand-in for the target of the image loader com.c.a.ac (Picasso's Target under obfuscated
 * names): a(Bitmap, ag) gets the loaded image, a(Drawable) the error image, b(Drawable) the
 * placeholder. It is a Picasso 2.5.2 Target, so the loader holds it as Picasso holds a target:
 * weakly, and the caller keeps it.
 */
package com.c.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class av implements Target {

    /** The image has loaded. */
    public abstract void a(Bitmap bitmap, ag from);

    /** The image could not be loaded; the drawable is the error image, or null. */
    public abstract void a(Drawable errorDrawable);

    /** The load starts; the drawable is the placeholder, or null. */
    public abstract void b(Drawable placeholderDrawable);

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        a(bitmap, ag.valueOf(from.name()));
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        a(errorDrawable);
    }

    @Override
    public final void onPrepareLoad(Drawable placeholderDrawable) {
        b(placeholderDrawable);
    }
}
