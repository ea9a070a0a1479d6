/*
 * Caches a banner page's image and caption views so reused rows skip rebuilding.
 */
package com.talrevex.advertisement.banner;

import android.widget.TextView;

import com.project.util.image.SmartImageView;

class ViewHolder
{
	ViewHolder(BannerAdapter owner)
	{
		this.owner = owner;
	}
	
	final BannerAdapter owner;
	public TextView title;
	public SmartImageView image;
}
