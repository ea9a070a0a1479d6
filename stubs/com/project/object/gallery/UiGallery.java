/*
 * Stand-in for the com.project utility package (not served): the banner's gallery, which the
 * banner drives through android.widget.Gallery's own API.
 */
package com.project.object.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class UiGallery extends Gallery {

    public UiGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
