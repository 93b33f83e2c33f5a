/*
 * Checks the app's start from the splash screen against the backend replacement. The first test
 * follows a first start through the guide to the dashboard, checking the region info the splash
 * passed on. The second sends two network-error broadcasts in a row and expects a single dialog.
 * Both rely on AppTest's @Before and @After, which also clear the location properties the second
 * test sets.
 */
package com.ixnenia.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.bws.object.BwsInfo;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.guide.GuidingActivity;
import com.ixnenia.customer.module.splash.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void firstStartLocatesAsksBwsInfoAndReachesTheDashboardThroughTheGuide() {
        Activity guide = startApp();
        assertEquals(GuidingActivity.class, guide.getClass());
        // The splash hands the Bws/getBwsInfo answer to the guide as the parcelable extra
        // "bwsInfo".
        BwsInfo info = guide.getIntent().getParcelableExtra("bwsInfo");
        assertTrue("Bws/getBwsInfo answered for the located point", info.getIsSupportedRegion());
        assertEquals(20f, info.getMaxWeight(), 0.01f);

        guide.findViewById(R.id.layout_enter).performClick();
        Activity dashboard = next(guide);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        // The side menu's location and the app-wide current city must agree.
        assertEquals("广州市", text(dashboard, R.id.tv_location));
        assertEquals("广州市", MyApp.getInstance().getCurrentCity());
        assertTrue(screenText(dashboard).contains(dashboard.getString(R.string.bws_send_within_city)));
    }

    @Test
    public void aBurstOfNetworkErrorsShowsTheDialogOnce() {
        // With the point at 0,0 the test expects no fix, so the splash must neither finish nor
        // start another screen.
        System.setProperty("baidu.location.lat", "0");
        System.setProperty("baidu.location.lng", "0");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.sendBroadcast(new Intent("network error"));
        splash.sendBroadcast(new Intent("network error"));
        // A second of main-looper time lets any delayed handling of both broadcasts run before the
        // dialogs are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse("no fix: the splash stays", splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Only the dialog's positive button ends the splash; waitFor keeps idling the looper until
        // it finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        waitFor(splash::isFinishing);
    }
}
