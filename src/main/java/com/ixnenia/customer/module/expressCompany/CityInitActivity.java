/*
 * Template for screens that need city data. The final onCreateInit runs onCreated synchronously,
 * loads CityUtil.getInstance() on a background thread, then calls onCityLoaded on the UI thread.
 * cityUtil may still be null during onCreated.
 */
package com.ixnenia.customer.module.expressCompany;

import android.os.Bundle;
import android.util.Log;

import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.utils.CityUtil;

public abstract class CityInitActivity extends TitleActivity {
	public CityUtil cityUtil;
	@Override
	public final void onCreateInit(Bundle savedInstanceState) {
		onCreated(savedInstanceState);
		new Thread(new Runnable() {

			@Override
			public void run() {
				cityUtil = CityUtil.getInstance();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.i(TAG, "onCityLoaded");
						onCityLoaded();
					}
				});
			}
		}).start();
	}
    public abstract void onCreated(Bundle savedInstanceState);
	public abstract  void onCityLoaded();
}
