/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud; not served by any registry):
 * its logging helper, writing to android.util.Log.
 */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static class log {
        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
