/*
 * Fetches ad data for one material type from the ad server. request first reads a service code
 * from the app's ad_setting.xml asset, then posts it with the type, the platform and the device's
 * mobile value. The response body or a failure goes to the listener given to setListener. That
 * field is read only when a callback fires, so it must be set before the reply arrives.
 */
package com.talrevex.ad.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class AdRequester
{
	
	/**
	 * The base address comes from the talrevex.ad.url system property, with a built-in default
	 * when it is unset; adPath is appended to it.
	 */
	private final String baseUrl = System.getProperty("talrevex.ad.url", "http://adserver.example/adWeb/");
	private final String adPath = "ad";
	
	boolean debugLog = true;
	
	AdListener listener;
	
	/**
	 * Scans the XML for the first ServiceCode element and returns its text; a missing asset, a
	 * parse error or an absent tag yields an empty string.
	 */
	String readServiceCode(Context context)
	{
		String retval = "";
		XmlPullParser parser = Xml.newPullParser();
		AssetManager am = context.getAssets();
		
		try
		{
			InputStream is = am.open("ad_setting.xml");
			parser.setInput(is, "utf-8");
			int eventType;
			
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tagName = parser.getName();
				
				if ("ServiceCode".equals(tagName))
				{
					retval = parser.nextText();
					break;
				}
				
				eventType = parser.next();
			}
			is.close();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return retval;
	}
	
	public void request(Context context, String type)
	{
		String code = readServiceCode(context);
		
		// Without a service code no request is sent and the listener is never called.
		if (!"".equals(code))
		{
			com.project.util.DeviceInfo deviceInfo = new com.project.util.DeviceInfo();
			
			com.project.util.http.WebParams requestParams = new com.project.util.http.WebParams();
			requestParams.put("code", code);
			requestParams.put("materialType", type);
			requestParams.put("os", "android");
			requestParams.put("mobile", deviceInfo.getMobile(context));
			
			com.project.util.http.WebClient client = new com.project.util.http.WebClient(context);
			client.setTimeout(20000);
			client.send(baseUrl + adPath, requestParams, new com.project.util.http.WebCallback()
			{
				
				// Failure, an HTTP error status, an error message and a timeout all end in
				// onFailed; onFinish does nothing.
				@Override
				public void onFailure()
				{
					if (listener != null)
						listener.onFailed();
				}
				
				@Override
				public void onErrorCode(int status)
				{
					if (listener != null)
						listener.onFailed();
				}
				
				@Override
				public void onSuccess(String body)
				{
					if (debugLog)
						Log.d("AdDebug", "ad type = " + type + " => " + body);
					if (listener != null)
						listener.onLoaded(body);
					
				}
				
				@Override
				public void onError(String message)
				{
					if (listener != null)
						listener.onFailed();
				}
				
				@Override
				public void onFinish()
				{
					
				}
				
				@Override
				public void onTimeout()
				{
					if (listener != null)
						listener.onFailed();
					
				}
			});
		}
	}
	
	public void setListener(AdListener _listener)
	{
		this.listener = _listener;
	}
}
