/*
 * Shows the signed-in nickname and a login or logout button on a settings screen. onCreateView
 * inflates the layout, creates the session and MusicDao, wires the button and fills the labels
 * through refreshSummary, which needs the views that onCreateView sets. When no access token
 * exists, the button opens LoginActivity. When one exists, it asks for confirmation, then clears
 * the OAuth data, the database tables and the download folder, tells the listener, starts
 * ReloadMainActivity and ends the process.
 */
package com.jalvemex.music.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvemex.music.R;
import com.jalvemex.music.UserSession;
import com.jalvemex.music.activities.LoginActivity;
import com.jalvemex.music.activities.ReloadMainActivity;
import com.jalvemex.music.database.MusicDao;

import java.io.File;

public class AccountPreference extends Preference {
	private TextView userIdView;
	private Button loginButton;
	UserSession session;
	MusicDao localStorage;
	Context context;
	LoginStateListener listener;

	public AccountPreference(Context context) {
		this(context, null);
	}

	public AccountPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWidgetLayoutResource(R.layout.preferences_account);
		this.context = context;
	}

	/**
	 * Builds a new UserSession on each call instead of using the field, so the labels follow the
	 * current token state. userIdView and loginButton must already be set by onCreateView.
	 */
	public void refreshSummary(Context context) {
		UserSession session = new UserSession(context);
		if (session.hasAccessToken()) {
			userIdView.setText(session.getNickname());
			loginButton.setText(R.string.pref_button_logout);
		} else {
			userIdView.setText(R.string.pref_title_no_login);
			loginButton.setText(R.string.pref_button_login);
		}
	}

	public void setListener(LoginStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Works depth-first and deletes the children before the parent, because File.delete removes
	 * only empty directories. The boolean results are ignored.
	 */
	public void deleteRecursively(File fileOrDir) {
		if (fileOrDir.isDirectory()) {
			for (File child : fileOrDir.listFiles()) {
				deleteRecursively(child);
			}
		}
		fileOrDir.delete();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.preferences_account, null);

		session = new UserSession(context);
		localStorage = new MusicDao(getContext());
		userIdView = (TextView) view.findViewById(R.id.user_id);
		loginButton = (Button) view.findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session.hasAccessToken()) {
					new AlertDialog.Builder(getContext())
							.setTitle(R.string.pref_dialog_confirm_logout)
							.setPositiveButton(
									R.string.button_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The session data is cleared before the tables and
											// files, so an access-token check made after this
											// point already sees the user as logged out.
											session.clearOauthInfo(getContext());

											localStorage.clearAllTables();

											String pathStorage = Environment
													.getExternalStorageDirectory()
													.getPath()
													+ "//";
											MusicDao localStorage = new MusicDao(
													context);
											localStorage.openDatabase();
											// Only the xDownloads folder is deleted, so the
											// JalvemexMusic parent still exists and the
											// single-level mkdir below can recreate xDownloads as
											// an empty folder.
											File dir = new File(pathStorage
													+ "JalvemexMusic//xDownloads");
											deleteRecursively(dir);
											dir.mkdir();

											// notifyChanged makes the preference redraw, and the
											// listener gets false because the user is now logged
											// out.
											notifyChanged();
											if (listener != null) {
												listener.onLoginStateChanged(false);
											}
											Intent intent = new Intent(context,
													ReloadMainActivity.class);
											context.startActivity(intent);
											// Ends the process right after starting
											// ReloadMainActivity, so no in-memory state from the
											// old session stays in this process.
											System.exit(0);
										}
									})
							.setNegativeButton(R.string.button_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					Intent intent = new Intent(getContext(),
							LoginActivity.class);
					getContext().startActivity(intent);
				}
			}
		});
		refreshSummary(getContext());
		return view;
	}
}
