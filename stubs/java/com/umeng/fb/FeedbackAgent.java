/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb; not served by any registry). Feedback is a
 * remote service with its own screen: startFeedbackActivity opens the stand-in conversation screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        Log.d(TAG, "sync: no replies (feedback service is remote)");
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, ConversationActivity.class));
    }
}
