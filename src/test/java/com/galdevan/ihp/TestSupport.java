package com.galdevan.ihp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.stub.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the app's tests share: the backend stand-in, the device id, waiting for the app. */
final class TestSupport {
    static final String DEVICE_ID = "a1b2c3d4e5f60718";

    static {
        // As on a device: Retrofit then delivers its callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private TestSupport() {
    }

    /** Starts the backend stand-in and gives the device its ANDROID_ID. */
    static Backend startBackend() {
        Backend backend = Backend.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        return backend;
    }

    /** A session of its own for each test (the app keeps one SessionManager per process). */
    static SessionManager freshSession() throws Exception {
        Field instance = SessionManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
    static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs a database call off the main thread, as Room requires, and returns its result. */
    static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Clicks the view and starts the activity the click asked for. */
    static <T extends Activity> T clickThrough(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        return start(from, expected);
    }

    /** Starts the activity that the given one asked for last, checking its class. */
    static <T extends Activity> T start(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static String text(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Posts a form to the stand-in as another device or admin tool would. */
    static void post(String url, Map<String, String> fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        fields.forEach(form::add);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            response.body().string();
        }
    }
}
