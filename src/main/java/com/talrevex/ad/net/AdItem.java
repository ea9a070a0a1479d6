package com.talrevex.ad.net;

/**
 * One ad row of the server's {"data":[...]} answer. AdJsonParser fills the fields under the
 * server's names and, on the same lines, the names that the views read.
 */
public class AdItem
{
	// the server's names
	public String code, type, name, adCode, materialType, title, images1, link, link1, images2;
	public String closeTime, weight, repeatFlag, mute, adId, adPage;
	
	// the views' names
	public String imageUrl, linkUrl, backgroundUrl, text, webUrl, pageUrl, videoUrl, mediaUrl;
	public String collapseDelay, displaySeconds, displayType, timeLimited;
}
