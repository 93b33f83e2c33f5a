package com.ixnenia.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.guide.GuidingActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenTheDashboard() {
        Activity guide = startApp();
        assertEquals(GuidingActivity.class, guide.getClass());
        guide.findViewById(R.id.layout_enter).performClick();
        Activity dashboard = next(guide);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        assertTrue(screenText(dashboard), screenText(dashboard).contains(dashboard.getString(R.string.bws_send_within_city)));
    }
}
