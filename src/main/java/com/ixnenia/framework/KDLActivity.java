/*
 * Base Activity for the app's screens. It sets the layout from getLayoutId, tracks whether it is
 * alive, owns a lazily created progress dialog, and reacts to two shared-preference keys while in
 * the foreground. A "versionCheckTime" change re-reads VersionChecker and may show an update
 * dialog whose Update button calls FileHelper.downloadApk. An "authFail" change wipes the account
 * and opens the login activity. mUpdating is shared with FileHelper through setUpdating and blocks
 * a second update dialog until the current one is cancelled, the download ends, or the activity is
 * destroyed.
 */
package com.ixnenia.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.VersionChecker;

public abstract class KDLActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		KDLInterface.OnHasNewVersion {

	private boolean mUpdating = false;
	protected ProgressDialog mProgressDialog;
	private AlertDialog mNewVersionDialog;
	private boolean mIsActive;
	private final String mTag = getClass().getSimpleName();

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		Log.v(mTag, "onSharedPreferenceChanged: " + key);
		switch (key) {
		case "versionCheckTime":
			VersionChecker versionChecker = new VersionChecker(
					getSharedPreferences());
			// Forced updates always reach the dialog. Optional ones are skipped once Cancel has
			// stored notUpdate=true, and showNewVersionDialog repeats that check itself.
			if (versionChecker.hasNewVersion()) {
				onHasNewVersion();
				if (versionChecker.isForceUpdate()) {
					showNewVersionDialog(versionChecker, true);
				} else if (!getSharedPreferences().getBoolean(
						"notUpdate", false))
					showNewVersionDialog(versionChecker, false);

			}
			break;
		case "authFail":
			Toast.makeText(this, R.string.auth_fail_login, Toast.LENGTH_LONG)
					.show();
			// The account is removed from the database and the application variables are reset
			// before the login activity is started; this activity is not finished here.
			KDLSQLHelper.getInstance().deleteAccount();
			KDLApplication.resetVariables();
			Intent intent = new Intent(this, KDLApplication.getLoginActivity());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	protected abstract int getLayoutId();

	// need implement these 2 interface methods if want to do UI operation
	public void onHasNewVersion() {

	}

	public void onNoNewVersion() {

	}

	public boolean isActive() {
		return mIsActive;
	}

	public void showProgressDialog() {
		ProgressDialog progressDialog = getProgressDialog();
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Uses the field rather than getProgressDialog, so dismissing never creates a dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void onBtnClick(View v) {
		Log.w(mTag, "onBtnClick unhandled: " + v.getClass().getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsActive = true;

		Log.d(mTag, "onCreate");
		setContentView(getLayoutId());
	}

	@Override
	protected void onStart() {
		Log.d(mTag, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(mTag, "onResume");
		// Registered only between onResume and onPause, so only the foreground activity reacts to
		// preference changes and shows dialogs.
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		Log.d(mTag, "onPause");
		getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(mTag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(mTag, "onDestroy");
		dismissDialog();
		// Clearing the flag here lets a later activity show the update dialog even if this one was
		// destroyed during the prompt or the download.
		setUpdating(false);
		mIsActive = false;
		super.onDestroy();
	}

	protected final KDLApplication.KDLEnv getEnv() {
		return KDLApplication.getEnv();
	}

	protected synchronized void showNewVersionDialog(
			final VersionChecker versionChecker, boolean forceUpdate) {

		Log.d(mTag, "showNewVersionDialog");
		// Nothing happens while a dialog or download is already under way, and an optional update
		// is suppressed when notUpdate is stored. Setting mUpdating first keeps a second
		// preference change from stacking another dialog.
		if (!isUpdating() && (forceUpdate || !isNotUpdate())) {
			setUpdating(true);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.new_version)
					.setMessage(
							getString(R.string.update_msg) + "\n\n"
									+ versionChecker.getUpdateMsg())
					.setPositiveButton(R.string.update,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									KDLActivity.this.setNotUpdate(false);
									FileHelper
											.downloadApk(
													KDLActivity.this,
													versionChecker);
									KDLActivity.this.setNotUpdate(false);
								}
							});
			// Forced updates get no Cancel button, and the dialog is not cancelable, so Update is
			// the only way out.
			if (!forceUpdate) {
				alertBuilder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
								// Cancel records the refusal, so later version checks skip
								// optional updates until Update is pressed, which stores
								// notUpdate=false again.
								setNotUpdate(true);
								setUpdating(false);
							}
						});
			}
			alertBuilder.setCancelable(false);
			if (mNewVersionDialog != null)
				mNewVersionDialog.dismiss();
			mNewVersionDialog = alertBuilder.create();
			mNewVersionDialog.show();
		}
	}

	/**
	 * Created once per activity with DialogTheme and then reused; touching outside it does not
	 * close it.
	 */
	protected synchronized ProgressDialog getProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this,
					R.style.DialogTheme);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getText(R.string.request_msg));
			mProgressDialog = dialog;
		}
		return mProgressDialog;
	}

	protected Account getAccount() {
		return KDLApplication.getAccount();
	}

	protected SharedPreferences getSharedPreferences() {
		return KDLApplication.getSharedPreferences();
	}
	
	protected void dismissDialog() {
		dismissProgressDialog();
		if (mNewVersionDialog != null) {
			mNewVersionDialog.dismiss();
			mNewVersionDialog = null;
		}
	}
	
	protected void onResumeLogin() {

	}

	protected void onResumeLogout() {

	}

	private final synchronized boolean isUpdating() {
		return mUpdating;
	}

	public final synchronized void setUpdating(final boolean updating) {
		this.mUpdating = updating;
	}

	private final synchronized boolean isNotUpdate() {
		return getSharedPreferences().getBoolean(
				"notUpdate", false);
	}

	private final synchronized void setNotUpdate(final boolean notUpdate) {
		getSharedPreferences().edit().putBoolean("notUpdate",
				notUpdate).apply();
	}
}
