package com.ixnenia.customer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.profile.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.zip.ZipFile;

public class SettingsTest extends AppTest {

    private static int nextPhone = (int) (System.nanoTime() % 100000);
    private ActivityController<DashboardActivity> home;
    private String phone;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void sameVersionAgain() {
        backend.setLatestVersion(1, "1.0", "");
    }

    /** From the launcher to the dashboard, then registered and logged in through its login button. */
    private DashboardActivity loggedInDashboard() {
        Activity guide = startApp();
        guide.findViewById(R.id.layout_enter).performClick();
        Intent toDashboard = shadowOf(guide).getNextStartedActivity();
        home = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup();
        DashboardActivity dashboard = home.get();
        dashboard.findViewById(R.id.btn_title_login).performClick();
        home.pause();
        Activity login = next(dashboard);
        login.findViewById(R.id.btn_register).performClick();
        Activity register = next(login);
        phone = "1390840" + String.format("%04d", nextPhone++ % 10000);
        ((EditText) register.findViewById(R.id.et_mobile_num)).setText(phone);
        register.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> backend.smsCodeFor(phone) != null);
        ((EditText) register.findViewById(R.id.et_verify_code)).setText(backend.smsCodeFor(phone));
        register.findViewById(R.id.cb_agreement).performClick();
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        home.resume();
        return dashboard;
    }

    private <T extends Activity> T openFromMenu(DashboardActivity dashboard, int entry) {
        dashboard.findViewById(R.id.btn_title_personal).performClick();
        dashboard.findViewById(entry).performClick();
        home.pause();
        return next(dashboard);
    }

    private static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    private SettingActivity openSettings(DashboardActivity dashboard) {
        SettingActivity settings = openFromMenu(dashboard, R.id.tr_menu_setting);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || latestAlert() != null);
        return settings;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        DashboardActivity dashboard = loggedInDashboard();
        backend.setLatestVersion(2, "1.1", "faster maps");
        SettingActivity settings = openSettings(dashboard);
        assertTrue(screenText(settings).contains("New"));
        settings.findViewById(R.id.btn_version_upgrade).performClick();
        AlertDialog dialog = latestAlert();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("faster maps"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        try (ZipFile apk = new ZipFile(install[0].getData().getPath())) {
            String version = new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), "UTF-8");
            assertTrue(version, version.contains("versionName=1.1"));
        }
    }

    @Test
    public void sameVersionShowsNoDialogButSaysItIsTheLatest() {
        SettingActivity settings = openSettings(loggedInDashboard());
        assertFalse(screenText(settings).contains("New"));
        settings.findViewById(R.id.btn_version_upgrade).performClick();
        assertNull(latestAlert());
        assertEquals(settings.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedReleaseAnswersAnyCallWithAnUpdateThatCannotBeDeclined() {
        DashboardActivity dashboard = loggedInDashboard();
        backend.setLatestVersion(3, "2.0", "must update", true);
        openSettings(dashboard);
        AlertDialog dialog = latestAlert();
        assertNotNull(dialog);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != android.view.View.VISIBLE);
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
