/*
 * Stand-in for the Umeng push SDK (com.umeng.message; not served by any registry), used only by
 * the old copies of the app: remembers whether push was enabled; no messages come from it.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private boolean mEnabled;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void enable() {
        mEnabled = true;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
