/*
 * Tests the dashboard's side menu and the settings screen for a signed-up account: version checks
 * and updates, feedback, the menu entries and sharing. loggedInDashboard keeps the dashboard
 * controller in home, so that later steps can pause and resume it around screens opened over it.
 * External storage is reported as mounted before each test. After each test the backend's latest
 * version goes back to 1, so an update offered in one test does not reach the next.
 */
package com.ixnenia.customer.settings;

import static org.junit.Assert.assertArrayEquals;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.address.bwsAddress.BwsAddressListActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderListActivity;
import com.ixnenia.customer.module.profile.SettingActivity;
import com.ixnenia.customer.module.profile.TellFriendsActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.fb.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

public class SettingsTest extends AppTest {

    /**
     * Controller of the dashboard, paused when a screen opens over it and resumed on return, as
     * the system would do.
     */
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
        home = dashboard();
        // Sign-up runs while the dashboard is paused, and resuming afterwards puts it through
        // onResume with the account already stored.
        home.pause();
        phone = newPhone();
        signUp(home.get(), phone);
        home.resume();
        return home.get();
    }

    private <T extends Activity> T openFromMenu(DashboardActivity dashboard, int entry) {
        // Menu entries are only shown while the side menu is open, so the title's personal button
        // opens it first whenever the entry is hidden.
        if (!dashboard.findViewById(entry).isShown()) {
            dashboard.findViewById(R.id.btn_title_personal).performClick();
        }
        dashboard.findViewById(entry).performClick();
        home.pause();
        return next(dashboard);
    }

    private static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the showing alert dialog, or null. ProgressDialog is a subclass of AlertDialog,
        // so it has to be excluded explicitly.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    private SettingActivity openSettings(DashboardActivity dashboard) {
        SettingActivity settings = openFromMenu(dashboard, R.id.tr_menu_setting);
        // Opening settings may show a progress dialog. The wait ends once the latest dialog has
        // closed or an alert is showing, such as a forced update prompt.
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
        // The download finishes in the background, so the installer intent is polled for and kept
        // in a one-element array that the lambda can assign.
        waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data path points at the downloaded package, which is opened as a zip to
        // read the version text it carries in assets.
        try (ZipFile apk = new ZipFile(install[0].getData().getPath())) {
            String version = new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), "UTF-8");
            assertTrue(version, version.contains("versionName=1.1"));
        }
    }

    @Test
    public void declinedUpdateIsOfferedAgainFromTheUpgradeButton() {
        DashboardActivity dashboard = loggedInDashboard();
        backend.setLatestVersion(2, "1.1", "");
        SettingActivity settings = openSettings(dashboard);
        settings.findViewById(R.id.btn_version_upgrade).performClick();
        // Declining closes the alert and starts nothing. Even so, a second click on the upgrade
        // button must offer the same update again.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestAlert());
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.btn_version_upgrade).performClick();
        assertNotNull(latestAlert());
    }

    @Test
    public void sameVersionShowsNoDialogButSaysItIsTheLatest() {
        SettingActivity settings = openSettings(loggedInDashboard());
        assertFalse(screenText(settings).contains("New"));
        settings.findViewById(R.id.btn_version_upgrade).performClick();
        assertNull(latestAlert());
        // The backend is at version 1, as reset after every test, so there is no newer release and
        // a toast says so instead of a dialog.
        assertEquals(settings.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedReleaseAnswersAnyCallWithAnUpdateThatCannotBeDeclined() {
        DashboardActivity dashboard = loggedInDashboard();
        // The fourth argument marks the release as forced. The alert then appears on opening
        // settings without any click, hides its negative button and cannot be cancelled.
        backend.setLatestVersion(3, "2.0", "must update", true);
        openSettings(dashboard);
        AlertDialog dialog = latestAlert();
        assertNotNull(dialog);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void feedbackIsTypedSentAndListed() {
        SettingActivity settings = openSettings(loggedInDashboard());
        settings.findViewById(R.id.btn_feedback).performClick();
        ConversationActivity feedback = next(settings);
        String before = screenText(feedback);
        // android.R.id.button1 and android.R.id.edit are the feedback screen's send button and
        // text field.
        feedback.findViewById(android.R.id.button1).performClick();
        assertEquals("an empty text is not sent", before, screenText(feedback));
        type(feedback, android.R.id.edit, "希望能支持夜间取件 " + phone);
        feedback.findViewById(android.R.id.button1).performClick();
        assertTrue(screenText(feedback).contains("希望能支持夜间取件 " + phone));
    }

    @Test
    public void sideMenuShowsPhoneAndPlaceAndOpensEachScreen() {
        DashboardActivity dashboard = loggedInDashboard();
        assertFalse(dashboard.findViewById(R.id.tr_menu_setting).isShown());
        dashboard.findViewById(R.id.btn_title_personal).performClick();
        String menu = screenText(dashboard);
        // The open menu must show the signed-up phone and the city that the dashboard received in
        // its currentCity extra.
        assertTrue(menu, menu.contains(phone) && menu.contains(dashboard.getIntent().getStringExtra("currentCity")));
        int[] entries = {R.id.tr_menu_bws_order, R.id.tr_menu_bws_address, R.id.tr_menu_share, R.id.tr_menu_setting};
        Class<?>[] screens = {BwsCustomerOrderListActivity.class, BwsAddressListActivity.class,
                TellFriendsActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i], openFromMenu(dashboard, entries[i]).getClass());
            // openFromMenu leaves home paused, so it is resumed before the next entry, as
            // returning to the dashboard would do.
            home.resume();
        }
    }

    @Test
    public void tellFriendsSharesTheAppThroughWeChatQqAndWeibo() throws Exception {
        DashboardActivity dashboard = loggedInDashboard();
        dashboard.findViewById(R.id.btn_title_personal).performClick();
        dashboard.findViewById(R.id.tr_menu_share).performClick();
        home.pause();
        ActivityController<TellFriendsActivity> share =
                Robolectric.buildActivity(TellFriendsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        TellFriendsActivity tell = share.get();
        String text = tell.getString(R.string.share_app_desc), link = tell.getString(R.string.url_homepage);

        tell.findViewById(R.id.btn_weixin_friends).performClick();
        // lastRequest holds the last request sent through the WeChat API, and the test reads it to
        // check the scene, text and link that were shared.
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(text, chat.message.description);
        assertEquals(link, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        tell.findViewById(R.id.btn_friends_circle).performClick();
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertTrue(moments.message.title.endsWith(text) && moments.message.thumbData.length > 0);

        tell.findViewById(R.id.btn_qq).performClick();
        // The QQ share answers asynchronously, so the success toast is polled for before its share
        // parameters are read.
        waitFor(() -> tell.getString(R.string.share_succ).equals(ShadowToast.getTextOfLatestToast()));
        Bundle qq = Tencent.lastShareParams;
        assertEquals(text, qq.getString("summary"));
        assertEquals(link, qq.getString("targetUrl"));
        byte[] icon;
        try (InputStream in = tell.getAssets().open("icon.png")) {
            icon = in.readAllBytes();
        }
        // QQ is given a local image file, whose bytes must equal the bundled icon.png asset.
        assertArrayEquals(icon, Files.readAllBytes(Paths.get(qq.getString("imageLocalUrl"))));

        // Clearing the toasts makes sure the success toast checked at the end comes from Weibo and
        // not from QQ.
        ShadowToast.reset();
        tell.findViewById(R.id.btn_sina_weibo).performClick();
        WeiboMultiMessage weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage;
        assertEquals(text, weibo.textObject.text);
        assertEquals(qq.getString("imageLocalUrl"), weibo.imageObject.imagePath);
        Intent[] answer = new Intent[1];
        waitFor(() -> (answer[0] = shadowOf(tell).getNextStartedActivity()) != null);
        // Weibo's answer comes back as an intent, and handing it to the share screen through
        // newIntent is what must raise the success toast.
        share.newIntent(answer[0]);
        assertEquals(tell.getString(R.string.share_succ), ShadowToast.getTextOfLatestToast());
    }
}
