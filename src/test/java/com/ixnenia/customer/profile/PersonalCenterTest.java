package com.ixnenia.customer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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

import stub.backend.BackendServer;

public class PersonalCenterTest extends AppTest {

    /** Signs a new user up through the app's screens (dashboard, login, register) and returns the dashboard. */
    public static Activity signUp(BackendServer backend, String phone) {
        Activity guide = startApp();
        guide.findViewById(R.id.layout_enter).performClick();
        Activity dashboard = next(guide);
        dashboard.findViewById(R.id.btn_title_login).performClick();
        Activity login = next(dashboard);
        login.findViewById(R.id.btn_register).performClick();
        Activity register = next(login);
        ((EditText) register.findViewById(R.id.et_mobile_num)).setText(phone);
        register.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> backend.smsCodeFor(phone) != null);
        ((EditText) register.findViewById(R.id.et_verify_code)).setText(backend.smsCodeFor(phone));
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> SQLOpenHelper.getInstance(register).getAccount() != null);
        return dashboard;
    }

    @Test
    public void personalCenterShowsTheAccountTheAdAndOpensItsEntries() {
        signUp(backend, "13900000501");
        Activity center = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        assertEquals("13900000501", ((TextView) center.findViewById(R.id.tv_account_num)).getText().toString());
        waitFor(() -> center.findViewById(R.id.web_ad).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_noti_node).getVisibility());
        center.findViewById(R.id.btn_noti_center).performClick();
        assertEquals(NotiCenterActivity.class, next(center).getClass());
        center.findViewById(R.id.btn_address_manage).performClick();
        assertEquals(AddressListActivity.class, next(center).getClass());
    }

    @Test
    public void dotsShowWhatIsNewAndLoggingOutInSettingsClosesTheCenter() {
        signUp(backend, "13900000502");
        Activity center = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        assertEquals("设置密码", ((TextView) center.findViewById(R.id.btn_setting_pwd)).getText().toString());
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_other_node).getVisibility());

        center.findViewById(R.id.btn_others).performClick();
        Intent toSettings = shadowOf(center).peekNextStartedActivityForResult().intent;
        Activity settings = next(center);
        assertEquals(SettingActivity.class, settings.getClass());
        settings.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        shadowOf(center).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
        assertTrue(center.isFinishing());
        assertNull(SQLOpenHelper.getInstance(center).getAccount());
    }
}
