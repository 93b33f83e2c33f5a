/*
 * Stand-in for the Crashlytics SDK (com.crashlytics.android; not served by any registry): the
 * crash reporting kit given to Fabric.with; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
