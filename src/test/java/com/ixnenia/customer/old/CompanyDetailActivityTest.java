/*
 * Checks that the company detail screen shows the fields of the JSON in its "data" extra and that
 * its call button starts a dial intent for the phone number given there. Robolectric builds the
 * activity straight from that intent, so no sign-up or backend is involved.
 */
package com.ixnenia.customer.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.CompanyDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CompanyDetailActivityTest extends AppTest {

    @Test
    public void showsTheCompanyAndDialsItsPhone() {
        Intent intent = new Intent().putExtra("data", "{\"name\":\"顺丰速运（中关村营业点）\",\"address\":\"海淀区中关村大街1号\","
                + "\"phone\":\"01062345678\",\"openingTime\":{\"desc\":\"08:00-20:00\"}}");
        Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        String text = screenText(detail);
        for (String shown : new String[]{detail.getString(R.string.company_detail), "顺丰速运（中关村营业点）", "海淀区中关村大街1号", "08:00-20:00"}) {
            assertTrue(text, text.contains(shown));
        }
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so the
        // test can check the intent's action and tel: URI without any call permission.
        detail.findViewById(R.id.btn_call_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01062345678", dial.getDataString());
    }
}
