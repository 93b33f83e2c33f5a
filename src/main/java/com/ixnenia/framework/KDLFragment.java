/*
 * Base fragment that keeps the attaching activity as its context, which stays null until onAttach
 * runs, and reads settings from the application's process-named preferences file.
 */
package com.ixnenia.framework;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

public class KDLFragment extends Fragment {
	
	protected Context mContext;
	protected String mTag = getClass().getSimpleName();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Log.i(getClass().getSimpleName(), "onAttach");
		mContext = activity;
	}
	
	/**
	 * The default click handler only logs the view's class; subclasses override it.
	 */
	public void onBtnClick(View view) {
		Log.w(mTag, "onBtnClick unhandled: " + view.getClass().getName());
	}
	
	protected SharedPreferences getSharedPreferences() {
		return KDLApplication.getSharedPreferences();
	}
}
