/*
 * Stand-in for the com.project utility package (not served): told by SmartImageView, on the UI
 * thread, once the image of a URL is shown.
 */
package com.project.util.image;

public interface ImageLoadListener {

    void onComplete();
}
