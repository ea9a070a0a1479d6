package com.jalvemex.music.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;

import com.jalvemex.music.R;
import com.jalvemex.music.d.JalvemexApi;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps the requested URL and optional extra between the worker thread and the UI thread; they are
 * set in syncCookies and read later in onResult.
 */
class CookieSyncTask extends AsyncTask<String, Void, Boolean> {
	private ProgressDialog progressDialog;
	private Context context;
	private String url, extra;
	final SettingFragment fragment;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected Boolean syncCookies(String... urls) {
		// execute() needs at least one argument, because urls[0] is read before the try block.
		// extra stays null when only one argument is given.
		url = urls[0];
		if (urls.length > 1) {
			extra = urls[1];
		}
		JalvemexApi api = new JalvemexApi(context);
		JSONObject data = api.setSsoLogin();
		Boolean result = true;
		try {
			String[] domains = new String[] { ".jalvemex.net", ".hamicloud.net" };
			CookieManager cookieManager = CookieManager.getInstance();

			// API 21 and later use removeAllCookies with no callback; older versions use the
			// deprecated removeAllCookie. Clearing first means no cookie from an earlier session
			// is left next to the new ones.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().removeAllCookies(null);
			} else {
				CookieManager.getInstance().removeAllCookie();
			}
			// Adding this key to the response object makes the loop below write it as a cookie on
			// each domain, just like the fields the server returned.
			data.put("jalvemex_app", "1");
			// Every response field becomes one cookie on each domain: 3 fields plus jalvemex_app
			// gives 4 cookies per domain, 8 in all.
			for (String domain : domains) {
				for (Iterator<String> iter = data.keys(); iter.hasNext();) {
					String key = iter.next();
					cookieManager.setCookie(domain, key + "=" + data.getString(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while clearing or writing cookies gives false, and onResult then
			// closes the dialog without opening a page. Cookies written before the failure stay
			// set.
			result = false;
		}
		return result;
	}

	protected void onResult(Boolean result) {
		progressDialog.dismiss();
		if (result) {
			FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
			// The page is chosen like this: with a non-empty extra and the FAQ URL, the
			// three-argument form gets false. With a non-empty extra and any other URL, the
			// two-argument form is used. With a null or empty extra, only the URL is passed.
			Fragment targetFragment = (extra != null && !extra.isEmpty()) ? ((url.equals(SettingFragment.faqUrl())) ? WebViewFragment.newInstance(url, extra, false) : WebViewFragment
					.newInstance(url, extra)) : WebViewFragment.newInstance(url);
			transaction.replace(R.id.content_frame, targetFragment);
			// Putting the transaction on the back stack means Back returns to the settings screen.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	public CookieSyncTask(SettingFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		return syncCookies(urls);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built on the UI thread before the background work starts. It cannot be
		// cancelled, so it stays up until onResult dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(fragment.getResources().getString(R.string.pref_dialog_get_user_data));
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}
}
