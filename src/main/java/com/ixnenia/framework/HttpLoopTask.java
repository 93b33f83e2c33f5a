/*
 * Polls a server in a loop. start() sends the first POST at once, and each success or failure
 * callback schedules the next one through a Handler after getRequestDelay(), until stop() is
 * called. Subclasses supply the URL, the parameters, the loading UI and the result handling.
 * mIsRun gates every step, and mIsRequesting keeps at most one request in flight.
 */
package com.ixnenia.framework;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class HttpLoopTask {

	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper and scheduled
	 * requests run on that thread.
	 */
	private Handler mHandler;

	private boolean mIsRequesting = false;
	private boolean mIsRun;

	private static final int WHAT_HTTP_REQUEST = 1;

	private class MessageCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			boolean ret = false;

			switch (msg.what) {
			case WHAT_HTTP_REQUEST:
				request();
				ret = true;
				break;
			default:
				break;
			}
			return ret;
		}
	}

	public HttpLoopTask() {
		mHandler = new Handler(new MessageCallBack());
	}

	public synchronized void start() {

		if (!mIsRun) {
			mIsRun = true;
			request();
		}
	}

	public synchronized void stop() {

		if (mIsRun) {
			// Removing queued messages cancels the next scheduled poll. A response already in
			// flight still arrives, but its callbacks skip all work because mIsRun is false.
			mHandler.removeMessages(WHAT_HTTP_REQUEST);
			mIsRun = false;
		}
	}

	protected int getRequestTimeout() {
		return 10 * 1000;
	}

	protected int getRequestDelay() {
		return 10 * 1000;
	}

	private synchronized void request() {

		JsonHttpResponseHandler jhrh = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				mIsRequesting = false;
				// Example: call stop() then start() while a request is out. Inside start(),
				// request() finds mIsRequesting true and sends nothing. This callback then sees
				// mIsRun true again and schedules the next poll, so the loop resumes.
				if (mIsRun) {
					dismissHttpLoading();
					httpOnSuccess(statusCode, headers, response);
					mHandler.sendEmptyMessageDelayed(WHAT_HTTP_REQUEST,
							getRequestDelay());
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				mIsRequesting = false;
				if (mIsRun) {
					dismissHttpLoading();
					httpOnFailure(statusCode, headers, throwable, errorResponse);
					mHandler.sendEmptyMessageDelayed(WHAT_HTTP_REQUEST,
							getRequestDelay());
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFinish() {
				mIsRequesting = false;
				super.onFinish();
			}

		};

		// The check stops a queued message that fires after stop() from sending, and prevents a
		// second concurrent request.
		if (mIsRun && !mIsRequesting) {

			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.setTimeout(getRequestTimeout());
			showHttpLoading();
			mIsRequesting = true;
			httpClient.post(getRequestUrlString(), getParams(), jhrh);
		}
	}

	private RequestParams getParams() {
		return new RequestParams(getRequestParams());
	}

	protected abstract void showHttpLoading();

	protected abstract void dismissHttpLoading();

	protected abstract String getRequestUrlString();

	protected abstract Map<String, String> getRequestParams();

	protected abstract void httpOnSuccess(int statusCode, Header[] headers,
			JSONObject response);

	protected abstract void httpOnFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse);
}
