/*
 * Base activity that runs the subclass's onCreated on the main thread, then gets the CityUtil
 * instance on a background thread and calls onCityLoaded back on the main thread. Until that
 * callback, cityUtil is null.
 */
package com.ixnenia.customer.controller;

import android.os.Bundle;
import android.util.Log;

import com.android.tools.CityUtil;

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

    public abstract void onCityLoaded();
}
