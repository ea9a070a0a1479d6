package com.talrevex.ad.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdJsonParser
{
	
	public List parse(String response)
	{
		List items = new ArrayList<AdItem>();
		
		com.project.util.json.JsonUtil ju = new com.project.util.json.JsonUtil();
		
		try
		{
			JSONObject _response = new JSONObject(response);
			JSONArray data = ju.getArray(_response, "data");

			if (data != null)
			{
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject row = data.getJSONObject(i);
					
					AdItem item = new AdItem();
					item.code = ju.getString(row, "code");
					item.type = ju.getString(row, "type");
					item.name = ju.getString(row, "name");
					item.adCode = ju.getString(row, "adCode");
					item.materialType = ju.getString(row, "materialType");
					// the marquee's text is the ad's title
					item.title = item.text = ju.getString(row, "title");
					item.images1 = item.imageUrl = ju.getString(row, "images1");
					// the views stream videoUrl and mediaUrl; "link" is the one address left
					item.link = item.videoUrl = item.mediaUrl = ju.getString(row, "link");
					item.link1 = item.linkUrl = ju.getString(row, "link1");
					// the second image is the zipper's background strip
					item.images2 = item.backgroundUrl = ju.getString(row, "images2");
					// closeTime is the seconds until the full ad hides or the zipper collapses
					item.closeTime = item.collapseDelay = item.displaySeconds = ju.getString(row, "closeTime");
					item.weight = ju.getString(row, "weight");
					// a missing repeat flag counts as "0"
					// the flag is the once-a-day rule ("1") of the full and zipper-video ads
					if ("".equals(ju.getString(row, "repeatFlag")))
						item.repeatFlag = item.displayType = item.timeLimited = "0";
					else
						item.repeatFlag = item.displayType = item.timeLimited = ju.getString(row, "repeatFlag");
					
					item.mute = ju.getString(row, "mute");
					item.adId = ju.getString(row, "adId");
					// webUrl and pageUrl load in a WebView, so they take the ad page
					item.adPage = item.webUrl = item.pageUrl = ju.getString(row, "adPage");
					
					items.add(item);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return items;
	}
}
