/*
 * Splash page that switches the push agent on if it is off. After a one-second delay it opens
 * BMLocActivity and finishes itself. The delayed message is re-armed in each onResume and dropped
 * in onPause, so leaving before the delay ends does not open the next page.
 */
package com.ixnenia.customer.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.home.BMLocActivity;
import com.umeng.message.PushAgent;

/**
 * 欢迎页
 * 
 * 
 */
public class WelcomeActivity extends Activity implements Handler.Callback {

	private static final long DELAY_TIME = 1000;

	private static final int WHAT_NEXT = 2221434;

	private PushAgent mPushAgent;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);
		mHandler = new Handler(this);
		
		mPushAgent = PushAgent.getInstance(this);
		if (!mPushAgent.isEnabled())
			mPushAgent.enable();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Clearing any pending message first keeps a repeated onResume from queuing a second
		// launch.
		mHandler.removeMessages(WHAT_NEXT);
		mHandler.sendEmptyMessageDelayed(WHAT_NEXT, DELAY_TIME);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mHandler.removeMessages(WHAT_NEXT);
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_NEXT:
			startActivity(new Intent(this, BMLocActivity.class));
			finish();
			break;
		}
		return true;
	}

}
