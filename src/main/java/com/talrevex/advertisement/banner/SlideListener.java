/*
 * Called by the banner's tick when the auto-scroll page has advanced.
 */
package com.talrevex.advertisement.banner;

public interface SlideListener
{
	public void onSlide();
}
