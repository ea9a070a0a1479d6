/*
 * Builds the settings screen from the preferences XML and attaches a click handler to three
 * preferences by key, each starting a background task: restoring cloud playlists, redeeming a
 * code, or syncing cookies before showing the FAQ page. Every handler returns true to mark the
 * click handled. On resume the title is set again and the preference rows are rebuilt.
 */
package com.jalvemex.music.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.BaseAdapter;

import com.jalvemex.music.R;
import com.jalvemex.music.UserSession;
import com.jalvemex.music.utility.CloudPlaylistRestoreTask;
import com.jalvemex.music.utility.PlaylistBackup;

/**
 * The settings (res/xml/preferences.xml): the account with login and logout
 * (AccountPreference), restoring the playlists backed up in the cloud, redeeming the gift storage
 * code, and the FAQ page.
 */
public class SettingFragment extends PreferenceFragment {
    /**
     * The base comes from the jalvemex.web.url system property when set, with /qa appended.
     */
    static String faqUrl() {
        return System.getProperty("jalvemex.web.url", "http://m.jalvemex.net") + "/qa";
    }

    UserSession account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        account = new UserSession(getActivity());

        // findPreference returns null for a key absent from the XML, so these keys must match
        // preferences.xml.
        findPreference("pref_restore_playlist").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new CloudPlaylistRestoreTask(new PlaylistBackup(getActivity(), 0)).execute();
                return true;
            }
        });
        findPreference("pref_redeem_code").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new RedeemCodeTask(SettingFragment.this, getActivity()).execute();
                return true;
            }
        });
        findPreference("pref_faq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Passes the address first and the page title second.
                new CookieSyncTask(SettingFragment.this, getActivity()).execute(faqUrl(), getString(R.string.pref_title_faq));
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so it replaces the title a web page fragment set.
        getActivity().setTitle(R.string.drawer_item_setting);
        // The account row is made again, so a login done meanwhile shows.
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }
}
