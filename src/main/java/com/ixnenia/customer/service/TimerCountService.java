package com.ixnenia.customer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * The 60 s "resend SMS code" countdown. It keeps counting while the register screen is closed;
 * the screen reads timeCount when it opens again. Stopping the service ends the countdown.
 */
public class TimerCountService extends Service implements Runnable {

    /** Seconds left before a new code may be asked for; 0 when no countdown runs. */
    public static int timeCount;

    private final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // RegisterActivity starts it (action "com.ixnenia.customer.controller.Service.timer")
        // right after a code was sent.
        mHandler.removeCallbacks(this);
        timeCount = 60;
        mHandler.postDelayed(this, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        timeCount--;
        if (timeCount > 0) {
            mHandler.postDelayed(this, 1000);
        } else {
            timeCount = 0;
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(this);
        timeCount = 0;
        super.onDestroy();
    }
}
