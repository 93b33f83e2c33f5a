/*
 * Drives the account screens end to end against the backend replacement: log-in, SMS registration
 * with invite QR and agreement, password recovery and change, refused tokens and engineer mode.
 * Most tests reach the login screen through openLogin, which builds a fresh dashboard and keeps
 * its controller in home. Tests later resume that controller to read the logged-in state from the
 * dashboard, so openSetting and every helper built on it need openLogin or loggedIn to have run
 * first. Accounts are seeded with backend.addAccount. Results are checked on screens, toasts and
 * the app's database, and on what the backend recorded.
 */
package com.ixnenia.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.module.profile.PwdSettingActivity;
import com.ixnenia.customer.module.profile.SettingActivity;
import com.ixnenia.customer.module.register.RegisterActivity;
import com.ixnenia.customer.module.register.UserAgreementActivity;
import com.ixnenia.customer.service.TimerCountService;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.activity.EngineerModeActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Controller of the dashboard the login screen was opened from; openLogin sets it and leaves
     * it paused, so a test resumes it before reading the dashboard.
     */
    private ActivityController<DashboardActivity> home;

    @Test
    public void logInWithPhoneAndPassword() {
        backend.addAccount("13800000001", "pass01");
        LoginActivity login = openLogin();
        logIn(login, "13800000001", "pass01");
        waitFor(login::isFinishing);
        // The dashboard was paused while the login screen was in front; the checks below run after
        // it is resumed.
        home.resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.btn_title_personal).getVisibility());
        assertEquals("13800000001", text(home.get(), R.id.tv_phone_num));
        // The account is also stored through SQLOpenHelper, whose static instance AppTest's @After
        // clears between tests.
        assertEquals("13800000001", SQLOpenHelper.getInstance(login).getAccount().getPhoneNum());
    }

    @Test
    public void loginShowsItsMistakesAndTheServersMessage() {
        backend.addAccount("13800000002", "pass02");
        LoginActivity login = openLogin();
        // An empty phone is refused with a toast that is there right after the click; the wrong
        // password instead gets the server's message, which arrives from another thread, hence
        // waitFor.
        logIn(login, "", "pass02");
        assertEquals(login.getString(R.string.input_mobile_num), ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000002", "wrong");
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(SQLOpenHelper.getInstance(login).getAccount());
    }

    @Test
    public void registerWithSmsCodeInviteQrAndThenSetThePassword() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = next(login);
        type(register, R.id.et_mobile_num, "13800000003");
        register.findViewById(R.id.btn_verify).performClick();
        // While counting down, the verify button's text ends in 秒 and the button is disabled.
        waitFor(() -> text(register, R.id.btn_verify).endsWith("秒"));
        assertFalse(register.findViewById(R.id.btn_verify).isEnabled());
        // timerStartedBy skips other started services to find the TimerCountService intent.
        assertEquals("com.ixnenia.customer.controller.Service.timer", timerStartedBy(register).getAction());

        register.findViewById(R.id.btn_scan_code).performClick();
        Activity scan = next(register);
        showToCamera(qrCode("ixnenia://invite-code/INV42"));
        waitFor(scan::isFinishing);
        // The scanner was started for a result; returnResult hands that result to the register
        // screen as Android would.
        returnResult(register, scan);
        assertEquals("INV42", text(register, R.id.et_invite_code));

        // Confirming the agreement screen is what ticks the register screen's checkbox.
        register.findViewById(R.id.btn_check_agreement).performClick();
        UserAgreementActivity agreement = next(register);
        assertTrue(screenText(agreement).contains("用户协议"));
        agreement.findViewById(R.id.btn_confirm).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(((CheckBox) register.findViewById(R.id.cb_agreement)).isChecked());

        type(register, R.id.et_verify_code, backend.smsCodeFor("13800000003"));
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        // After registering, the next screen shows an alert offering to set a password; its
        // positive button opens the password screen.
        Activity confirm = next(register);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PwdSettingActivity pwd = next(confirm);
        // A new account has no old password, so that row is hidden and setPassword gets null for
        // it.
        assertEquals(View.GONE, pwd.findViewById(R.id.layout_old_pwd).getVisibility());
        setPassword(pwd, null, "newpass", "newpass");
        waitFor(pwd::isFinishing);
        assertEquals(pwd.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.hasPassword("13800000003", "newpass"));

        // The register screen's result reaches the login screen, which then finishes.
        returnResult(login, register);
        assertTrue(login.isFinishing());
        home.resume();
        assertEquals("13800000003", text(home.get(), R.id.tv_phone_num));
    }

    @Test
    public void registerShowsItsMistakesAndTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = next(login);
        register.findViewById(R.id.btn_verify).performClick();
        assertEquals(register.getString(R.string.input_mobile_num), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_mobile_num, "13800000004");
        register.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> !register.findViewById(R.id.btn_verify).isEnabled());
        // Picks a code that differs from the one the backend sent: 111111 if it sent 000000,
        // otherwise 000000, so the server must refuse it.
        type(register, R.id.et_verify_code, "000000".equals(backend.smsCodeFor("13800000004")) ? "111111" : "000000");
        register.findViewById(R.id.btn_register).performClick();
        // With the agreement unticked, registration stops at this toast before any request.
        assertEquals("需同意《快递来用户协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        register.findViewById(R.id.btn_scan_code).performClick();
        Activity scan = next(register);
        showToCamera(qrCode("invite-code/INV42"));
        waitFor(scan::isFinishing);
        returnResult(register, scan);
        assertEquals("请扫描合法的快递来二维码", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(register, R.id.et_invite_code));
    }

    @Test
    public void theResendCountdownGoesOnWhenTheRegisterScreenOpensAgain() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = next(login);
        type(register, R.id.et_mobile_num, "13800000005");
        register.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> !register.findViewById(R.id.btn_verify).isEnabled());
        // Robolectric records started services without running them; running TimerCountService
        // with the screen's intent lets the countdown outlive the finished screen.
        Robolectric.buildService(TimerCountService.class, timerStartedBy(register)).create().startCommand(0, 1);
        register.finish();

        login.findViewById(R.id.btn_register).performClick();
        // A new register screen must open with the button still disabled and the countdown text.
        RegisterActivity again = next(login);
        assertFalse(again.findViewById(R.id.btn_verify).isEnabled());
        waitFor(() -> text(again, R.id.btn_verify).endsWith("秒"));
    }

    @Test
    public void recoverAForgottenPassword() {
        backend.addAccount("13800000006", "forgotten");
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_find_pwd).performClick();
        RegisterActivity register = next(login);
        // The same RegisterActivity serves password recovery, with a new-password field and its
        // own confirm button.
        assertEquals("找回密码", text(register, R.id.tv_title));
        type(register, R.id.et_mobile_num, "13800000006");
        register.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> backend.smsCodeFor("13800000006") != null);
        type(register, R.id.et_verify_code, backend.smsCodeFor("13800000006"));
        type(register, R.id.et_new_pwd, "remembered");
        register.findViewById(R.id.btn_confirm).performClick();
        waitFor(register::isFinishing);
        // Recovery also logs the account in: once the result reaches the login screen, the resumed
        // dashboard shows the phone.
        returnResult(login, register);
        assertTrue(login.isFinishing());
        assertTrue(backend.hasPassword("13800000006", "remembered"));
        home.resume();
        assertEquals("13800000006", text(home.get(), R.id.tv_phone_num));
    }

    @Test
    public void changeThePasswordFromTheSettings() {
        loggedIn("13800000007", "before");
        PwdSettingActivity pwd = openPasswordSetting();
        // Opened while logged in, the screen is titled for changing a password, with the
        // old-password row shown.
        assertEquals(pwd.getString(R.string.modify_password), text(pwd, R.id.tv_title));
        setPassword(pwd, "before", "after", "after");
        waitFor(pwd::isFinishing);
        assertEquals(pwd.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.hasPassword("13800000007", "after"));
    }

    @Test
    public void passwordSettingShowsItsMistakesAndTheServersMessage() {
        loggedIn("13800000008", "before");
        PwdSettingActivity pwd = openPasswordSetting();
        // Mismatched new passwords are caught on the device at once; a wrong old password gets the
        // server's message and leaves the backend's password unchanged.
        setPassword(pwd, "before", "after", "afterwards");
        assertEquals("两次输入的新密码不同", ShadowToast.getTextOfLatestToast());
        setPassword(pwd, "wrong", "after", "after");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        assertTrue(backend.hasPassword("13800000008", "before"));
    }

    @Test
    public void aRefusedTokenLogsOutAndOpensTheLoginScreenEachTime() {
        loggedIn("13800000010", "pass10");
        // Two rounds show the refusal is handled again after logging back in, not only the first
        // time.
        for (int time = 0; time < 2; time++) {
            // Cleared so that the toast checked below belongs to this round.
            ShadowToast.reset();
            // The backend forgets the account's tokens, so the settings screen's next request is
            // refused.
            backend.dropTokens("13800000010");
            SettingActivity setting = openSetting();
            waitFor(() -> setting.getString(R.string.auth_fail_login).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(SQLOpenHelper.getInstance(setting).getAccount());
            // The refusal both clears the stored account and opens the login screen.
            Activity login = next(setting);
            assertEquals(LoginActivity.class, login.getClass());
            logIn((LoginActivity) login, "13800000010", "pass10");
            waitFor(login::isFinishing);
        }
    }

    @Test
    public void engineerModeSwitchesTheServerAndTheLogFile() {
        LoginActivity login = openLogin();
        EngineerModeActivity engineer = openEngineerMode(login);
        // Engineer mode shows the server in use, which is the backend replacement.
        assertEquals(backend.getUrl(), text(engineer, R.id.et_server_url));
        engineer.findViewById(R.id.btn_dev_server).performClick();
        assertEquals(engineer.getString(R.string.dev_server_url), text(engineer, R.id.et_server_url));
        // Nothing listens on port 1, so the settings screen's request fails with the check_network
        // toast.
        type(engineer, R.id.et_server_url, "http://127.0.0.1:1/");
        engineer.findViewById(R.id.tgbtn_output_log).performClick();
        engineer.findViewById(R.id.btn_confirm).performClick();
        assertTrue(engineer.isFinishing());
        // Turning log output on must leave exactly one file in the external cache's log folder.
        File logs = new File(engineer.getExternalCacheDir(), "log");
        waitFor(() -> logs.list() != null && logs.list().length == 1);
        SettingActivity setting = openSetting();
        assertEquals("http://127.0.0.1:1/", text(setting, R.id.tv_env));
        waitFor(() -> setting.getString(R.string.check_network).equals(ShadowToast.getTextOfLatestToast()));

        engineer = openEngineerMode(login);
        // The log toggle is remembered across openings; this pass restores the backend URL and
        // turns logging off.
        assertTrue(((ToggleButton) engineer.findViewById(R.id.tgbtn_output_log)).isChecked());
        type(engineer, R.id.et_server_url, backend.getUrl());
        engineer.findViewById(R.id.tgbtn_output_log).performClick();
        engineer.findViewById(R.id.btn_confirm).performClick();
        // Removing newVersionNum and waiting for the app to store it again shows that requests
        // reach the backend after switching back.
        KDLApplication.getSharedPreferences().edit().remove("newVersionNum").commit();
        openSetting();
        waitFor(() -> KDLApplication.getSharedPreferences().contains("newVersionNum"));
    }

    // ---------------------------------------------------------------- helpers

    private LoginActivity openLogin() {
        // Each call builds a new dashboard and replaces home; pausing it stands for the dashboard
        // leaving the front while the login screen is shown.
        home = dashboard();
        home.get().findViewById(R.id.btn_title_login).performClick();
        home.pause();
        return next(home.get());
    }

    /**
     * Leaves the account logged in and the dashboard resumed, ready for openSetting.
     */
    private void loggedIn(String phone, String password) {
        backend.addAccount(phone, password);
        LoginActivity login = openLogin();
        logIn(login, phone, password);
        waitFor(login::isFinishing);
        home.resume();
    }

    /**
     * Needs home to be set and showing the logged-in menu.
     */
    private SettingActivity openSetting() {
        home.get().findViewById(R.id.tr_menu_setting).performClick();
        return next(home.get());
    }

    private PwdSettingActivity openPasswordSetting() {
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.btn_setting_pwd).performClick();
        return next(setting);
    }

    private static EngineerModeActivity openEngineerMode(LoginActivity login) {
        // The secret_code string typed as the phone makes the log-in button open engineer mode
        // instead of logging in.
        type(login, R.id.et_mobile_num, login.getString(R.string.secret_code));
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_mobile_num, phone);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void setPassword(PwdSettingActivity pwd, String old, String neu, String confirm) {
        // old is null where the screen hides the old-password field.
        if (old != null) {
            type(pwd, R.id.et_old_pwd, old);
        }
        type(pwd, R.id.et_new_pwd, neu);
        type(pwd, R.id.et_confirm_pwd, confirm);
        pwd.findViewById(R.id.btn_confirm).performClick();
    }

    private static BitMatrix qrCode(String text) throws Exception {
        // A 240 by 240 matrix; showToCamera turns each set module into a black byte of the camera
        // frame.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    }

    private static Intent timerStartedBy(Activity activity) {
        Intent service;
        // The loop body is empty because the condition itself takes each started service off the
        // queue until the TimerCountService one.
        while (!TimerCountService.class.getName().equals((service = shadowOf(activity).getNextStartedService()).getComponent().getClassName())) {
        }
        return service;
    }
}
