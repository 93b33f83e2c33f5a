/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android; not served by any registry). Crash
 * reporting is a remote service, so with(...) starts nothing and only returns a Fabric.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
