package com.ixnenia.customer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.avos.avoscloud.PushService;
import com.ixnenia.customer.module.splash.SplashScreenActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.framework.KDLApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.backend.SharedBackend;

/** Base of the app's tests: the backend replacement on 127.0.0.1 and helpers that act as Android would. */
@RunWith(AppRunner.class)
public abstract class AppTest {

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
    }

    /** The app keeps its database in a static field, which would hand this test's account to the next test's app. */
    @After
    public void forgetTheDatabase() {
        ReflectionHelpers.setStaticField(SQLOpenHelper.class, "mSQLOpenHelper", null);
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
