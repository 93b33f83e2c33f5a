package com.ixnenia.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.android.framework.nan.util.FileUtil;
import com.android.zxing.camera.CameraManager;
import com.avos.avoscloud.PushService;
import com.google.zxing.common.BitMatrix;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.guide.GuidingActivity;
import com.ixnenia.customer.module.order.service.StartOrderActivityService;
import com.ixnenia.customer.module.register.RegisterActivity;
import com.ixnenia.customer.module.splash.SplashScreenActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stub.backend.BackendServer;
import stub.backend.SharedBackend;

/** Base of the app's tests: the backend replacement on 127.0.0.1 and helpers that act as Android would. */
@RunWith(AppRunner.class)
@Config(shadows = AppTest.ShadowChildActivity.class)
public abstract class AppTest {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    protected BackendServer backend;

    @Before
    public void startBackend() {
        // LocalActivityManager (the dashboard's tabs) asks the package manager about SDK sandbox activities
        // when this flag is on, which Robolectric's package manager cannot answer.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        backend = SharedBackend.get();
        if (!backend.getUrl().equals(RuntimeEnvironment.getApplication().getString(R.string.production_server_url))) {
            // Another port (-Dbackend.port): point the app at it as engineer mode does.
            KDLApplication.getSharedPreferences().edit().putString("customizationServerUrl", backend.getUrl())
                    .putString("serverEnv", "CUSTOMIZATION").commit();
        }
        BackendServer.pushSink = (token, json) -> PushService.deliver(json);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * Ends what would reach the next test's app: the timers of this test's screens (countdowns, periodic fetches),
     * whose ticks would update them from the main looper during later tests, the app's database (its helper is kept
     * in a static field, with this test's account), the picture before the camera and the location settings.
     */
    @After
    public void endWhatWouldReachTheNextTest() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Object queue = ReflectionHelpers.getField(thread, "queue");
                synchronized (queue) {   // as Timer.cancel()
                    ReflectionHelpers.setField(thread, "newTasksMayBeScheduled", false);
                    ReflectionHelpers.callInstanceMethod(queue, "clear");
                    queue.notify();
                }
            }
        }
        ReflectionHelpers.setStaticField(SQLOpenHelper.class, "mSQLOpenHelper", null);
        CameraManager.clearFrame();
        CameraManager.stopPreview();
        for (String setting : new String[]{"place", "lat", "lng"}) {
            System.clearProperty("baidu.location." + setting);
        }
    }

    /** Robolectric's getParent() ignores the parent that LocalActivityManager attaches a tab with; Android returns it. */
    @Implements(Activity.class)
    public static class ShadowChildActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
        }
    }

    /** The device's media scanner, which a camera intent's file: output is handed to (targetSdk < 30); the file keeps its URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Waits for the activity to start another one and starts it as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return (T) launch(started[0]);
    }

    protected static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and returns the screen the splash leads to. */
    protected static Activity startApp() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity screen = next(splash);
        assertNotNull(screen);
        return screen;
    }

    /** Starts the app, past the guide of a first start: the dashboard, with its controller to pause and resume it. */
    protected static ActivityController<DashboardActivity> dashboard() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (started[0].getComponent().getClassName().equals(GuidingActivity.class.getName())) {
            launch(started[0]).findViewById(R.id.layout_enter).performClick();
            waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        }
        assertEquals(DashboardActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivity.class, started[0]).setup();
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("147%08d", PHONES.getAndIncrement() % 100000000);
    }

    /** Signs the phone up on the register screen, opened as the login screen does. */
    protected void signUp(String phone) {
        signUpOn(launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)), phone);
    }

    /** Signs the phone up through the dashboard's login button and the login and register screens. */
    protected void signUp(DashboardActivity dashboard, String phone) {
        dashboard.findViewById(R.id.btn_title_login).performClick();
        Activity login = next(dashboard);
        login.findViewById(R.id.btn_register).performClick();
        signUpOn(next(login), phone);
    }

    /** Types the phone and the SMS code the backend sent, agrees and registers; the offered password screen is left unopened. */
    private void signUpOn(Activity register, String phone) {
        type(register, R.id.et_mobile_num, phone);
        register.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> backend.smsCodeFor(phone) != null);
        type(register, R.id.et_verify_code, backend.smsCodeFor(phone));
        register.findViewById(R.id.cb_agreement).performClick();
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        while (shadowOf(register).getNextStartedActivity() != null) {
            // the offer to set a password
        }
        assertEquals(phone, KDLApplication.getAccount().getPhoneNum());
    }

    /** Places an express order with company 101 (SF) for the signed-up account, as the app sends it; returns its id. */
    protected int sendOrder() throws Exception {
        String sender = "{\"name\":\"张三\",\"phone\":\"13900000000\",\"address\":\"东长安街1号\"}";
        String info = "{\"companyId\":101,\"sender\":" + sender + ",\"receiver\":" + sender.replace("张三", "李四")
                + ",\"location\":{\"lat\":39.9087,\"lng\":116.3975},\"goods\":{\"name\":\"书\"}}";
        JSONObject reply = post("Order/sendOrder", "token", KDLApplication.getAccount().getToken(), "info", info);
        assertEquals(reply.toString(), 1, reply.getInt("errno"));
        return reply.getJSONObject("data").getInt("orderid");
    }

    /** A form POST to the backend (names and values in turn); returns its answer. */
    protected JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** A new account registered with an SMS code; returns {phone, uid, token}. */
    protected String[] newAccount() throws Exception {
        String phone = newPhone();
        post("Login/requestSms", "phoneNum", phone, "secret", Util.getMd5(phone + "_Aghr49#8"));
        JSONObject data = post("Login/register", "phoneNum", phone, "smsCode", backend.smsCodeFor(phone)).getJSONObject("data");
        return new String[]{phone, String.valueOf(data.getInt("uid")), data.getString("token")};
    }

    protected int upload(String token) throws Exception {
        String path = photo(RuntimeEnvironment.getApplication().getCacheDir() + "/id.jpg");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        return new JSONObject(FileUtil.postFile(backend.getUrl() + "Resource/uploadImg", params, path)).getJSONObject("data").getInt("pid");
    }

    /** An approved carrier account (not logged in on the device); working when asked. */
    protected String[] approvedCarrier(boolean working) throws Exception {
        String[] c = newAccount();
        JSONObject info = new JSONObject().put("name", "Carrier " + c[0]).put("icNum", "440106199003071234")
                .put("icImg", upload(c[2])).put("emergencyContactName", "Er").put("emergencyContactPhone", "13912345678");
        post("Login/registerCarrier", "token", c[2], "info", info.toString());
        backend.approveCarrier(c[0]);
        if (working) {
            post("Bws/startWork", "token", c[2]);
        }
        return c;
    }

    /** The customer's in-city order from 天河城 to 广州塔, submitted over HTTP; returns {orderid, customer token}. */
    protected String[] order(String token) throws Exception {
        JSONObject from = new JSONObject().put("name", "Zhang").put("phone", "13800000001").put("address", "天河路208号")
                .put("lat", 23.1383).put("lng", 113.3292);
        JSONObject to = new JSONObject().put("name", "Li").put("phone", "13800000002").put("address", "阅江西路222号")
                .put("lat", 23.1124).put("lng", 113.331);
        double price = post("Bws/getPrices", "token", token, "from", from.toString(), "to", to.toString(), "weight", "2")
                .getJSONObject("data").getDouble("min");
        JSONObject info = new JSONObject().put("price", price).put("sender", from).put("receiver", to)
                .put("goods", new JSONObject().put("name", "Cake").put("weight", 2).put("value", 100));
        return new String[]{String.valueOf(post("Bws/sendOrder", "token", token, "info", info.toString())
                .getJSONObject("data").getInt("orderid")), token};
    }

    /** The carrier takes the order over HTTP; with pickUp, picks it up with a photo too; with sign, delivers it. */
    protected void carry(String[] order, String[] me, boolean pickUp, boolean sign) throws Exception {
        post("Bws/accept", "token", me[2], "orderid", order[0]);
        if (pickUp) {
            post("Bws/confirm", "token", me[2], "orderid", order[0], "info", "{\"imgId\":[" + upload(me[2]) + "]}");
        }
        if (sign) {
            post("Bws/signCode", "token", me[2], "orderid", order[0], "code", backend.signCodeFor(Integer.parseInt(order[0])));
        }
    }

    /** The app's notifications, once there are the given number. */
    protected static List<Notification> notifications(int count) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == count);
        return shadowOf(nm).getAllNotifications();
    }

    /** Taps the notification: the screen it opens, directly or through the service that starts one, as Android would. */
    protected static Intent tap(Notification n) {
        PendingIntent pi = n.contentIntent;
        Intent intent = shadowOf(pi).getSavedIntent();
        if (shadowOf(pi).isActivityIntent()) {
            return intent;
        }
        Robolectric.buildService(StartOrderActivityService.class, intent).create().startCommand(0, 1);
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Holds the code before the camera: a grey picture, black where the matrix is set. */
    protected static void showToCamera(BitMatrix code) {
        byte[] grey = new byte[code.getWidth() * code.getHeight()];
        for (int i = 0; i < grey.length; i++) {
            grey[i] = code.get(i % code.getWidth(), i / code.getWidth()) ? 0 : (byte) 255;
        }
        CameraManager.setFrame(grey, code.getWidth(), code.getHeight());
    }

    /** A picture file as a camera writes it. */
    protected static String photo(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** Answers the camera intent the activity started with a picture in the file it asked for. */
    protected static void takePhoto(Activity activity) throws Exception {
        takePhoto(activity, true);
    }

    /** As above; a capture that is not readable answers OK but leaves no picture in the file. */
    protected static void takePhoto(Activity activity, boolean readable) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        if (readable) {
            photo(path);
        } else {
            new File(path).delete();
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Types the text into the screen's field, as a user does. */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the view with this id on the screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts a user sees on the screen, one per line. */
    protected static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
