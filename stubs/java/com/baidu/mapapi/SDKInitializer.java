// Stand-in for the Baidu map SDK (not served by any registry): the stand-in needs no API key,
// native library or network, so initialising only checks its argument.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
    }
}
