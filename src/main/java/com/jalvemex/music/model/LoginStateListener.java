/*
 * Callback that receives the new login state. AccountPreference calls it with false after logout.
 */
package com.jalvemex.music.model;

public interface LoginStateListener {
	void onLoginStateChanged(boolean loggedIn);
}
