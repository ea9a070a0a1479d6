/*
 * Runs the splash screen's startup work off the main thread, then moves on to MainActivity.
 * doInBackground resets the download folder, starts a gallery reload when the user session holds
 * an access token, makes sure the temp folder has a .nomedia marker, and stores the API's version
 * information in versionInfo. onPostExecute, back on the main thread, reads that field and starts
 * MainActivity, passing the online version, timestamp and force-update flag as extras when they
 * can be parsed.
 */
package com.jalvemex.music.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckTask extends AsyncTask<Void, Void, Void>
{
	private JSONObject versionInfo;
	final SplashScreen splashScreen;

	VersionCheckTask(SplashScreen screen)
	{
		splashScreen = screen;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		/* 刪除xDownloads & creat folder if there is not exist */
		String extPath = Environment.getExternalStorageDirectory().getPath() + "//";
		File xDownloadsFolder = new File(extPath + "JalvemexMusic//xDownloads");
		// On any start but the first, an existing xDownloads folder is deleted with its contents
		// and recreated empty; on the first start an existing folder is kept, and a missing one is
		// created in either case.
		if (xDownloadsFolder.exists() && !splashScreen.firstStart)
		{
			splashScreen.deleteRecursive(xDownloadsFolder);
			xDownloadsFolder.mkdirs();
		}
		else if (xDownloadsFolder == null || !xDownloadsFolder.exists())
		{
			xDownloadsFolder.mkdirs();
		}

		if (splashScreen.userSession.hasAccessToken())
		{
			// The reload runs on its own thread, so doInBackground does not wait for it before
			// checking the version.
			new Thread(splashScreen.galleryReloadRunnable).start();
		}

		/* creat .nomedia in Temp folder */
		File noMediaInTemp = new File(extPath + "JalvemexMusic//Temp//.nomedia");
		// A .nomedia file tells Android's media scanner to skip the Temp folder; if creating it
		// fails, the error is only logged and the task goes on.
		if (noMediaInTemp == null || !noMediaInTemp.exists())
		{
			try
			{
				noMediaInTemp.getParentFile().mkdirs();
				noMediaInTemp.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		versionInfo = splashScreen.jalvemexApi.checkVersion();
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		// A null result sends the user on to MainActivity with no version extras after the usual
		// splash delay.
		if (versionInfo == null)
		{

			ConnectivityManager conMgr = (ConnectivityManager) splashScreen.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
			boolean netReady = false;
			if (netInfo != null && netInfo.isConnectedOrConnecting())
			{
				netReady = true;
			}

			// The toast appears only when no network is connected or connecting; if the network is
			// up but the check still failed, the redirect happens silently.
			if (netReady == false)
			{
				String message = "版本檢測失敗...請檢查網路狀態";
				Toast.makeText(splashScreen.context, message, Toast.LENGTH_LONG).show();
			}

			/* Re-direct Activity */
			new Handler().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					Intent newApp = new Intent(splashScreen, MainActivity.class);
					splashScreen.startActivity(newApp);
					splashScreen.finish();
					splashScreen.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}, SplashScreen.splashDelay);
		}
		else
		{
			try
			{
				// The expected shape is {"JalvemexMusic":{"version","timestamp","force"}}. Any
				// missing key throws before the delayed redirect is posted.
				JSONObject versionContent = versionInfo.getJSONObject("JalvemexMusic");
				final String versionName = versionContent.getString("version");
				final String timestamp = versionContent.getString("timestamp");
				final Boolean forceUpdate = versionContent.getBoolean("force");
				/* Re-direct Activity */
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						Intent newApp = new Intent(splashScreen, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("verNameInOnline", versionName);
						bundle.putString("timestamp", timestamp);
						bundle.putBoolean("forceToUpdate", forceUpdate);
						newApp.putExtras(bundle);
						splashScreen.startActivity(newApp);
						splashScreen.finish();
						splashScreen.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}, SplashScreen.splashDelay);
			}
			catch (JSONException e)
			{
				// Malformed version JSON redirects at once, without the splash delay, passing a
				// null version and timestamp and a false force flag.
				e.printStackTrace();
				/* Re-direct Activity */
				Intent newApp = new Intent(splashScreen, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("verNameInOnline", null);
				bundle.putString("timestamp", null);
				bundle.putBoolean("forceToUpdate", false);
				newApp.putExtras(bundle);
				splashScreen.startActivity(newApp);
				splashScreen.finish();
				splashScreen.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}

	}

}
