/*
 * Stand-in for the com.project utility package (not served): the same callback as
 * ImageLoadListener under the name that the shadow ads use.
 */
package com.project.util.image;

public interface ImageLoadCallback extends ImageLoadListener {
}
