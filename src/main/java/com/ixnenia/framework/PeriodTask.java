/*
 * Runs onTime repeatedly. A Timer fires after getDelay milliseconds and then every getPeriod
 * milliseconds at a fixed rate, and each tick is posted as a message so onTime runs on the thread
 * whose Looper the Handler was bound to. start and stop toggle a flag, so repeated calls to either
 * have no effect.
 */
package com.ixnenia.framework;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PeriodTask {
	private final static int WHAT_LOOP = 1;
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Binds to the constructing thread's Looper, so the object must be created on a thread that
	 * has one.
	 */
	private Handler mHandler = new Handler(new MessageCallBack());
	private boolean isRun;
	
	public synchronized void start() {
		if (!isRun) {
			isRun = true;
			countTime();
		}
	}
	
	public synchronized void stop() {
		if (isRun) {
			unSetTimer();
			isRun = false;
		}
	}
	
	protected int getPeriod() {
		return 1 * 1000;
	}
	
	protected int getDelay() {
		return 1 * 1000;
	}
	
	protected abstract void onTime();
	
	private void countTime() {
		if (isRun) {
			unSetTimer();
			setTimer();		
			mTimer.scheduleAtFixedRate(mTimerTask, getDelay(), getPeriod());
		}
	}
	
	private void setTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// hand the tick over to the handler's thread
				mHandler.sendEmptyMessage(WHAT_LOOP);
			}
		};
	}
	
	private void unSetTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	private class MessageCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = true;
			switch(msg.what) {
			case WHAT_LOOP:
				onTime();
				break;
			default:
				ret = false;
				break;
			}
			
			return ret;
		}
	}
}
