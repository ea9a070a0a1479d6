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
					item.title = ju.getString(row, "title");
					item.images1 = ju.getString(row, "images1");
					item.link = ju.getString(row, "link");
					item.link1 = ju.getString(row, "link1");
					item.images2 = ju.getString(row, "images2");
					item.closeTime = ju.getString(row, "closeTime");
					item.weight = ju.getString(row, "weight");
					// a missing repeat flag counts as "0"
					if ("".equals(ju.getString(row, "repeatFlag")))
						item.repeatFlag = "0";
					else
						item.repeatFlag = ju.getString(row, "repeatFlag");
					
					item.mute = ju.getString(row, "mute");
					item.adId = ju.getString(row, "adId");
					item.adPage = ju.getString(row, "adPage");
					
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
