/*
 * Callback pair reporting an ad request's outcome: the raw response body, or failure.
 */
package com.talrevex.ad.net;

public interface AdListener
{
	void onFailed();

	void onLoaded(String response);
}
