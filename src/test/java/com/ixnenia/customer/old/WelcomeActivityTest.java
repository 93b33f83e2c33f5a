/*
 * Times the splash screen against Robolectric's hand-driven main looper clock. The welcome
 * activity must still be open after 900 ms and finishing once 1000 ms have passed, and it must
 * hand over to the map screen with its send-order button.
 */
package com.ixnenia.customer.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.WelcomeActivity;
import com.ixnenia.customer.module.home.BMLocActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void welcomeLeadsToTheMapAfterASecond() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling 900 ms and then 100 ms more brackets the one-second delay: not finishing just
        // before it, finishing at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.isFinishing());
        Activity map = next(welcome);
        assertEquals(BMLocActivity.class, map.getClass());
        assertTrue(screenText(map).contains(map.getString(R.string.send_order)));
    }
}
