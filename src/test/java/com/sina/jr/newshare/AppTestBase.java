package com.sina.jr.newshare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;

import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.lib.manager.ActivityStack;
import com.sina.jr.newshare.lib.model.user.MUserIdModel;
import com.sina.jr.newshare.lib.model.user.MUserTokenModel;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one back-end stand-in for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String EMPLOYEE_PHONE = "13800000001";

    protected static final BackendStandIn backend = startBackend();

    private static BackendStandIn startBackend() {
        BackendStandIn standIn = BackendStandIn.start(0);
        System.setProperty("newshare.baseUrl", standIn.baseUrl());
        System.setProperty("newshare.shareUrl", standIn.shareUrl());
        return standIn;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, letting the network threads answer; fails after 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Runs the clock forward on the main looper (postDelayed and timers). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, or a failure. */
    protected Intent nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** Starts the activity the intent names, as the system would. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** Logs the seeded employee in through the same calls the login screen makes. */
    protected void login() {
        final AtomicReference<Object> done = new AtomicReference<>();
        RequestApi.sendVerifyCode(app(), "test", EMPLOYEE_PHONE, "employee", callback(done));
        waitUntil(() -> done.get() != null);
        done.set(null);
        RequestApi.verifyCode(app(), "test", EMPLOYEE_PHONE, backend.lastCode(EMPLOYEE_PHONE, "employee"),
                "employee", callback(done));
        waitUntil(() -> done.get() != null);
        UserSession.saveUserToken(app(), (MUserTokenModel) done.get());
        done.set(null);
        RequestApi.checkToken(app(), "test", EMPLOYEE_PHONE, "employee", callback(done));
        waitUntil(() -> done.get() != null);
        UserSession.saveUserId(app(), (MUserIdModel) done.get());
    }

    private static <T> TypedCallback<T> callback(final AtomicReference<Object> result) {
        return new TypedCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result.set(t == null ? "" : t);
            }

            @Override
            public void onError(int error, String errorMsg) {
                throw new AssertionError(error + " " + errorMsg);
            }
        };
    }

    @Before
    public void setUpDevice() {
        // As on a device, the public folders (DCIM, Downloads) lie under the external storage root that
        // the FileProvider's external-path names (Robolectric keeps the two apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The FileProvider caches its roots and Glide itself for the process; each test has new folders
        // and must not wait on a load an earlier test left running.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Glide.tearDown();
    }

    @After
    public void clearActivityStack() {
        // The stack is process-wide and would keep this test's screens for the next one.
        ActivityStack.getActivities().clear();
    }
}
