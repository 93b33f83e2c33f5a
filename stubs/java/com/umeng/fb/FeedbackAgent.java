/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb; not served by any registry). Feedback is a
 * remote service with its own screen: requests to open it are counted and logged.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";
    /** How many times the feedback screen was asked for in this process. */
    public static volatile int feedbackActivityRequests;

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        Log.d(TAG, "sync: no replies (feedback service is remote)");
    }

    public void startFeedbackActivity() {
        feedbackActivityRequests++;
        Log.i(TAG, "feedback screen requested");
    }
}
