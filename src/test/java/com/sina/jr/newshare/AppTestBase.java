/*
 * Robolectric harness shared by the app's tests. One BackendStandIn starts when the class loads,
 * and its URLs go into the system properties newshare.baseUrl and newshare.shareUrl, so every
 * request reaches it. Helpers drive the main looper, start activities and keep their controllers
 * for lifecycle steps. call runs RequestApi requests synchronously, and login and createOrder are
 * built on it. Before each test the FileProvider root cache and Glide are reset. After each test
 * the process-wide activity stack is cleared, so screens and providers do not carry over between
 * tests.
 */
package com.sina.jr.newshare;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MOrderResultModel;
import com.sina.jr.newshare.lib.manager.ActivityStack;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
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

    /**
     * Phone of the employee that the backend is seeded with. login signs in as this employee, and
     * MainTabsTest compares the Me tab with it.
     */
    public static final String EMPLOYEE_PHONE = "13800000001";

    /**
     * Static, so one server answers every test in the run. It starts during class initialisation,
     * before any test reads the properties.
     */
    protected static final BackendStandIn backend = startBackend();

    private static BackendStandIn startBackend() {
        // Port 0 lets the system choose a free port, and baseUrl carries the chosen port.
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
        // Polls every 20 ms. Idling first lets callbacks posted to the main thread, such as a
        // network answer, run before each check.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, or an interrupted sleep, becomes a test
            // failure that carries the cause.
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Runs the clock forward on the main looper (postDelayed and timers). */
    protected static void advance(long millis) {
        // idleFor moves the looper's clock, so postDelayed work due within millis runs now without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the body with the app pointed at another back-end address, then back at the stand-in. */
    protected static void withBaseUrl(String url, Runnable body) {
        String baseUrl = System.getProperty("newshare.baseUrl");
        System.setProperty("newshare.baseUrl", url);
        try {
            body.run();
        } finally {
            // Restored in finally, so a failing body still leaves later tests pointed at the
            // backend.
            System.setProperty("newshare.baseUrl", baseUrl);
        }
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Searches only fragments added directly to this manager and returns the first one of the
        // type, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** No loading dialog is up: the screen's requests have answered. */
    protected static boolean settled(FragmentActivity activity) {
        // The dialog is found by type alone, so any LoadingDialog still in the manager counts as
        // unsettled.
        return fragment(activity, LoadingDialog.class) == null;
    }

    /** A server on this machine that answers every request with the handler (a proxy's page, a cut download). */
    protected static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 gives a free port, which the caller reads back through getAddress. The caller
        // must stop the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** A finger's tap on the field's right end, inside its padding, where its delete icon shows. */
    protected static void tapRightEnd(View edit) {
        // Two pixels inside the right padding edge. For example, width 600 and paddingRight 60
        // give x 538.
        float x = edit.getWidth() - edit.getPaddingRight() - 2;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one time and one point, which makes a tap rather than a move or a
            // long press.
            MotionEvent event = MotionEvent.obtain(t, t, action, x, edit.getHeight() / 2f, 0);
            edit.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The text the screen's view of that id shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the app started, or a failure. */
    protected Intent nextStarted() {
        // Each call removes one recorded intent, so consecutive calls see the started activities
        // in order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** The controllers of the activities this test started, to play their lifecycle as the system does. */
    protected final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Starts the activity the intent names, as the system would. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order, as a real
        // launch does.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the activity over the covered one (if any), as the system does: that one is paused, stopped and its state saved first. */
    protected <T extends Activity> T launchOver(Activity covered, Class<T> cls, Intent intent) {
        if (covered != null) {
            controllers.get(covered).pause().stop().saveInstanceState(new Bundle());
        }
        return launch(cls, intent);
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** Logs the seeded employee in through the same calls the login screen makes. */
    protected void login() {
        // The answer is discarded. Only the code the backend recorded for this phone is needed,
        // and the next call passes it on.
        AppTestBase.<String>call(cb -> RequestApi.sendVerifyCode(app(), "test", EMPLOYEE_PHONE, "employee", cb));
        // The token from verifyCode is saved before checkToken runs. checkToken's answer is then
        // saved as the user id.
        UserSession.saveUserToken(app(), call(cb -> RequestApi.verifyCode(app(), "test", EMPLOYEE_PHONE,
                backend.lastCode(EMPLOYEE_PHONE, "employee"), "employee", cb)));
        UserSession.saveUserId(app(), call(cb -> RequestApi.checkToken(app(), "test", EMPLOYEE_PHONE, "employee", cb)));
    }

    /** Runs one request of the app's RequestApi and waits for its answer; a refusal fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Consumer<TypedCallback<T>> request) {
        // Typed as Object so an error can share the slot with a result.
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new TypedCallback<T>() {
            @Override
            public void onSuccess(T t) {
                // A null success is stored as an empty string so waitUntil can tell an answer from
                // no answer. Such a call returns that empty string.
                result.set(t == null ? "" : t);
            }

            @Override
            public void onError(int error, String errorMsg) {
                // The error is only stored on the callback's thread and is thrown later on the
                // test thread. For example, code 1001 with text "bad" gives the message "1001
                // bad".
                result.set(new AssertionError(error + " " + errorMsg));
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return (T) result.get();
    }

    /**
     * A new unpaid order of the logged-in employee (activity 1, contract 11, device 101) for that customer, made
     * with the customer's SMS code as step 2 makes it; with a name, the customer's details are attached.
     */
    protected String createOrder(String phone, String name, String channel, String stages) {
        // The customer's code is requested first, so the backend holds the code that addOrder
        // sends with the order.
        AppTestBase.<String>call(cb -> RequestApi.sendVerifyCode(app(), "test", phone, "custom", cb));
        String code = backend.lastCode(phone, "custom");
        String orderNum = call(cb -> RequestApi.addOrder(app(), "test", UserSession.getId(app()),
                UserSession.getMerchantId(app()), "手机A 64G", "2388", channel, stages, "1", "11", "101", "", phone,
                code, cb));
        // Without a name, the order is left with no customer details.
        if (name != null) {
            AppTestBase.<MOrderResultModel>call(cb -> RequestApi.addCustomOrder(app(), "test", orderNum, name,
                    "110101199001011234", phone, "order/0001_main.png", "order/0001_negative.png",
                    "order/0001_hand.png", "860000000000099", code, cb));
        }
        return orderNum;
    }

    /** The customer's phone pays the order at its payment address: the only way an order becomes paid. */
    protected static void pay(String orderNum) throws IOException {
        // Only the request matters; the response body is never read.
        new URL(backend.paymentAddress(orderNum)).openStream().close();
    }

    /** The gallery app's media store: answers the file path (_data) of each picked image's uri. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so every Gallery instance the harness creates answers from the same map that
         * inGallery fills.
         */
        static final Map<Uri, String> paths = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // One row with only the _data column, whatever projection is asked for. A uri that was
            // never added gives a row holding null.
            cursor.addRow(new Object[]{paths.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts the image file in the gallery; returns the uri the gallery app answers when it is picked. */
    protected static Uri inGallery(File file) {
        // Registers a Gallery under the media authority on each call, so a query from the app's
        // resolver reaches this class.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // Ids count up from the map's size. For example, the first picture gets id 1 under the
        // external images uri.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Gallery.paths.size() + 1);
        Gallery.paths.put(uri, file.getPath());
        return uri;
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
