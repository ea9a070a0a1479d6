/*
 * Supplies one gallery page per ad. Each page is an image loaded from the ad's images1 address,
 * built once by BannerLayoutFactory and then reused through the ViewHolder stored as the view's
 * tag.
 */
package com.talrevex.advertisement.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrevex.ad.net.AdItem;

import java.util.List;

public class BannerAdapter extends BaseAdapter
{
	
	public BannerAdapter(final BannerController owner, final BannerState state)
	{
		this.owner = owner;
		this.context = state.context;
		// Takes the list that state holds right now, so the adapter must be built after state.ads
		// is filled.
		this.ads = state.ads;
	}
	
	final BannerController owner;
	private Context context;
	private List ads;
	
	@Override
	public int getCount()
	{
		return ads.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the AdItem.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AdItem item = (AdItem) ads.get(position);
		
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder(this);
			convertView = BannerLayoutFactory.createItemView(holder, context);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.image.setImageUrl(item.images1);
		// The name label is kept but hidden.
		holder.title.setVisibility(View.GONE);
		holder.title.setText(item.name);
		
		return convertView;
	}
	
}
