/*
 * Stand-in for the panel state of com.sothree.slidinguppanel.SlidingUpPanelLayout (under
 * obfuscated names): expanded, collapsed, or being dragged between them.
 */
package com.sothree.slidinguppanel;

public enum c {
    EXPANDED, COLLAPSED, DRAGGING
}
