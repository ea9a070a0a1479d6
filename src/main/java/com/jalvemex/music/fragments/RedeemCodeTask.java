/*
 * Claims a one-time storage gift for the signed-in account of a SettingFragment. onPreExecute
 * shows a spinner when the account has an access token and cancels the task otherwise. The
 * background step asks JalvemexApi whether the code was already used and, if not, redeems it. The
 * result is 0 for any failure, 1 when already claimed and 2 when quota and expiry came back, and
 * showResult maps each to a dialog.
 */
package com.jalvemex.music.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.d.JalvemexApi;

import org.json.JSONObject;

public class RedeemCodeTask extends AsyncTask<Void, Void, Integer> {

	final SettingFragment fragment;
	private Context context;

	JalvemexApi giftApi;
	private ProgressDialog progressDialog;
	private String quota;
	private String expireDate;

	public RedeemCodeTask(SettingFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
		giftApi = new JalvemexApi(context);
	}

	/**
	 * An empty reply gives 0 and "yes" gives 1; any other reply leads to the redeem call. A null
	 * reply throws on isEmpty and, like every caught exception here, falls through to 0.
	 */
	protected Integer requestGift(Void... params) {
		try {
			String result = giftApi.getQuotaCardLog("XuiteMusicApp2FB");
			if (result.isEmpty()) {
				return 0;
			}
			if (result.equals("yes")) {
				return 1;
			}
			try {
				JSONObject json = giftApi.addQuotaByCode("XuiteMusicApp2FB");
				if (json != null) {
					// Both fields are read in showResult only for result 2; a missing key throws
					// and the method returns 0.
					quota = json.getString("quota");
					expireDate = json.getString("expiredate");
					return 2;
				} else {
					return 0;
				}
			} catch (Exception ex) {
				Log.i("SettingFragment", ex.toString());
			}

		} catch (Exception ex) {
			Log.i("SettingFragment", ex.toString());
		}
		return 0;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (fragment.account.hasAccessToken()) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage("發送贈送空間代碼...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		} else {
			Toast toast = Toast.makeText(this.context, "尚未登入", Toast.LENGTH_SHORT);
			toast.show();
			// Cancelled before the background step runs; AsyncTask then calls onCancelled instead
			// of onPostExecute, so no result dialog appears.
			this.cancel(true);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return requestGift(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	protected void showResult(Integer result) {
		super.onPostExecute(result);
		// progressDialog is set only when a token existed in onPreExecute.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result == 0) {
			new MaterialDialog.Builder(fragment.getActivity())
                    .content("系統錯誤或網路不穩請重試")
                    .positiveText(R.string.button_confirm).show();
		} else if (result == 1) {
            new MaterialDialog.Builder(fragment.getActivity())
                    .content("已領取過贈送的活動空間！請注意使用效期呦！")
                    .positiveText(R.string.button_confirm).show();
		} else if (result == 2) {
			String quotaMessage = "";
			// An expiry of "0" gets the wording without a time limit; any other value is shown as
			// received, e.g. quota "500" with date "0" gives the unlimited message.
			if (this.expireDate.equals("0")) {
				quotaMessage = "恭喜您獲贈使用空間 " + this.quota + " MB，無期限限制！";
			} else {
				quotaMessage = "恭喜您獲贈使用空間 " + this.quota + " MB，使用期限至： "
						+ this.expireDate;
			}
            new MaterialDialog.Builder(fragment.getActivity()).content(quotaMessage)
                    .positiveText(R.string.button_confirm).show();
		}
	}

}
