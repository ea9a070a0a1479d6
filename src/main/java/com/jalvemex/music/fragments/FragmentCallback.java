/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.jalvemex.music.fragments;

public interface FragmentCallback {
}
