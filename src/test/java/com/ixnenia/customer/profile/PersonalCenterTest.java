/*
 * Exercises the personal center right after a fresh sign-up. The first test checks the account
 * number and waits for the ad web view to become visible. It then opens the notification center
 * and the address list from their buttons. The second test checks the password button label and
 * the new-content dot, then logs out from settings. It expects the center to finish and the stored
 * account to be cleared.
 */
package com.ixnenia.customer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.address.AddressListActivity;
import com.ixnenia.customer.module.notification.NotiCenterActivity;
import com.ixnenia.customer.module.profile.PersonalCenterActivity;
import com.ixnenia.customer.module.profile.SettingActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PersonalCenterTest extends AppTest {

    @Test
    public void personalCenterShowsTheAccountTheAdAndOpensItsEntries() {
        signUp(dashboard().get(), "13900000501");
        Activity center = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        assertEquals("13900000501", text(center, R.id.tv_account_num));
        // The ad loads asynchronously, so its visibility is polled rather than asserted at once.
        waitFor(() -> center.findViewById(R.id.web_ad).getVisibility() == View.VISIBLE);
        // The notification dot must already be visible after sign-up, before the notification
        // center has ever been opened.
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_noti_node).getVisibility());
        center.findViewById(R.id.btn_noti_center).performClick();
        assertEquals(NotiCenterActivity.class, next(center).getClass());
        center.findViewById(R.id.btn_address_manage).performClick();
        assertEquals(AddressListActivity.class, next(center).getClass());
    }

    @Test
    public void dotsShowWhatIsNewAndLoggingOutInSettingsClosesTheCenter() {
        signUp(dashboard().get(), "13900000502");
        Activity center = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        assertEquals("设置密码", text(center, R.id.btn_setting_pwd));
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_other_node).getVisibility());

        center.findViewById(R.id.btn_others).performClick();
        Activity settings = next(center);
        assertEquals(SettingActivity.class, settings.getClass());
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation, and clicking the positive button of the latest alert
        // dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        // The settings result must be passed back to the center before the center's isFinishing is
        // checked, because that assertion depends on it.
        returnResult(center, settings);
        assertTrue(center.isFinishing());
        assertNull(SQLOpenHelper.getInstance(center).getAccount());
    }
}
