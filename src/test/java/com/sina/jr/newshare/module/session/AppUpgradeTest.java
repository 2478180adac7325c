/*
 * Covers the upgrade screen: how the welcome screen reaches it, downloading the APK into the
 * public Downloads folder, the progress shown on the button, and handing the file to the package
 * installer through a FileProvider uri. openFromWelcome raises the backend's release version only
 * while the welcome screen runs, then restores it, so later launches see no upgrade. Failures are
 * driven by a file the backend lacks and by a local HTTP server that cuts the body short. Those
 * tests check the toast, that no file is left and that the button can be tapped again.
 */
package com.sina.jr.newshare.module.session;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.AppTestBase;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.lib.listener.SimpleTextWatcher;
import com.sina.jr.newshare.lib.model.upgrade.MAppUpgradeModel;
import com.sina.jr.newshare.module.app.AppUpdateActivity;
import com.sina.jr.newshare.module.login.LoginActivity;
import com.sina.jr.newshare.module.main.MainActivity;
import com.sina.jr.newshare.module.welcome.WelcomeActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the upgrade screen, the APK download and the installer. */
public class AppUpgradeTest extends AppTestBase {

    /** The upgrade screen as the welcome screen opens it for a newer release on the stand-in. */
    private AppUpdateActivity openFromWelcome() {
        // Raising the release code makes the welcome screen open the upgrade screen. The finally
        // block restores 1 even if waiting fails, so later launches see no upgrade.
        backend.setReleaseVersionCode(2);
        try {
            WelcomeActivity welcome = launch(WelcomeActivity.class);
            // Each poll moves the clock by 200 ms, so the welcome screen's timed steps can run
            // while the test waits for it to finish.
            waitUntil(() -> {
                advance(200);
                return welcome.isFinishing();
            });
            // The intent the welcome screen started is replayed to create the upgrade screen.
            return launch(AppUpdateActivity.class, nextStarted());
        } finally {
            backend.setReleaseVersionCode(1);
        }
    }

    /** Where the APK of that name is downloaded. */
    private File downloaded(String name) {
        // The file goes in a folder named after the package inside public Downloads, for example
        // Download/<package>/app-1.0.0.apk.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app().getPackageName() + "/" + name);
    }

    /** Waits for the installer and checks it opens the downloaded APK through the FileProvider. */
    private void assertInstallerOpened(AppUpdateActivity screen) {
        // The installer is started only after the download ends, so the test polls for it.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.sina.jr.changxianghui.fileprovider", install.getData().getAuthority());
        // Without the read grant, the installer could not open the content uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(install.getData().getPath().endsWith("/Download/" + app().getPackageName() + "/app-1.0.0.apk"));
        // 256 KiB is the whole body. The 300 KiB file left from before must therefore have been
        // replaced, not written into.
        assertEquals(256 * 1024, downloaded("app-1.0.0.apk").length());
        assertEquals(screen.getString(R.string.app_download_now, "100%"), text(screen, R.id.tv_upgrade_now));
        assertTrue(screen.findViewById(R.id.tv_upgrade_now).isClickable());
    }

    @Test
    public void upgradeNowDownloadsAndOpensInstaller() throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A longer file of the same name, left from before, is written over whole.
        downloaded("app-1.0.0.apk").getParentFile().mkdirs();
        // A leftover file that is longer than the download would reveal any write that keeps stale
        // trailing bytes.
        Files.write(downloaded("app-1.0.0.apk").toPath(), new byte[300 * 1024]);
        AppUpdateActivity screen = openFromWelcome();
        assertEquals("v1.0.0", text(screen, R.id.tv_last_version));
        assertEquals("首个版本", text(screen, R.id.tv_upgrade_content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_deny_upgrade_now).getVisibility());

        TextView button = screen.findViewById(R.id.tv_upgrade_now);
        List<String> shown = new ArrayList<>();
        // Records every label the button shows, so the progress steps can be checked afterwards.
        button.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        button.performClick();
        assertInstallerOpened(screen);
        // The percentage rises on the button while the file comes in.
        assertTrue(shown.size() > 2);
        // The halfway step must be among the labels shown.
        assertTrue(shown.contains(screen.getString(R.string.app_download_now, "50%")));
    }

    @Test
    public void withoutPermissionAsksThenDownloadsOnceGranted() {
        AppUpdateActivity screen = openFromWelcome();
        String label = text(screen, R.id.tv_upgrade_now);
        screen.findViewById(R.id.tv_upgrade_now).performClick();
        // This request was made by the tap without permission. Its code and list are replayed
        // below as granted.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The system's permission screen opens; nothing is downloaded yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // The label is unchanged, showing that no download has started.
        assertEquals(label, text(screen, R.id.tv_upgrade_now));

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstallerOpened(screen);
    }

    /** A refused download and one whose connection drops toast, leave no file and let "upgrade now" be tapped again. */
    @Test
    public void failedDownloadsToastAndCanBeRetried() throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The connection drops after the first 4 KiB of the APK.
        HttpServer cut = serve(ex -> {
            // The headers promise 256 KiB, but only 4096 bytes are sent before the exchange
            // closes, so the client receives a short body.
            ex.sendResponseHeaders(200, 256 * 1024);
            ex.getResponseBody().write(new byte[4096]);
            ex.close();
        });
        // Each case pairs an APK address with the expected toast. The first file is unknown to the
        // backend, and the second is cut short by the server above.
        String[][] cases = {{backend.baseUrl() + "download/app-9.9.9.apk", "请求失败(404)"},
                {"http://127.0.0.1:" + cut.getAddress().getPort() + "/app-cut.apk", "网络连接错误"}};
        try {
            for (String[] c : cases) {
                MAppUpgradeModel model = new MAppUpgradeModel();
                model.app_address = c[0];
                AppUpdateActivity screen = launch(AppUpdateActivity.class, AppUpdateActivity.createIntent(app(), model));
                TextView button = screen.findViewById(R.id.tv_upgrade_now);
                button.performClick();
                // The button is disabled while downloading and becomes clickable again after the
                // failure toast.
                assertFalse(button.isClickable());
                waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
                assertTrue(button.isClickable());
                // The file name is the address's last segment, for example app-cut.apk, and no
                // partial file may remain under it.
                assertFalse(downloaded(c[0].substring(c[0].lastIndexOf('/') + 1)).exists());
                assertNull(shadowOf(app()).getNextStartedActivity());
            }
        } finally {
            // Stops the server even when an assertion fails.
            cut.stop(0);
        }
    }

    @Test
    public void forcedReleaseHidesNotNowAndEmptyTextsShowDashes() {
        MAppUpgradeModel model = new MAppUpgradeModel();
        // A release_type of 2 hides the not-now button. The unset version and content show dashes.
        model.release_type = 2;
        AppUpdateActivity screen = launch(AppUpdateActivity.class, AppUpdateActivity.createIntent(app(), model));
        assertEquals("--", text(screen, R.id.tv_last_version));
        assertEquals("--", text(screen, R.id.tv_upgrade_content));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_deny_upgrade_now).getVisibility());
    }

    @Test
    public void notNowOpensLoginOrMain() {
        AppUpdateActivity screen = openFromWelcome();
        screen.findViewById(R.id.tv_deny_upgrade_now).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once logged in, not now leads to the main screen instead of login.
        login();
        screen = openFromWelcome();
        screen.findViewById(R.id.tv_deny_upgrade_now).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
