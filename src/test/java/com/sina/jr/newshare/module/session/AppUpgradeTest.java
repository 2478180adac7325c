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

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the upgrade screen, the APK download and the installer. */
public class AppUpgradeTest extends AppTestBase {

    /** The upgrade screen as the welcome screen opens it for a newer release on the stand-in. */
    private AppUpdateActivity openFromWelcome() {
        backend.setReleaseVersionCode(2);
        try {
            WelcomeActivity welcome = launch(WelcomeActivity.class);
            waitUntil(() -> {
                advance(200);
                return welcome.isFinishing();
            });
            return launch(AppUpdateActivity.class, nextStarted());
        } finally {
            backend.setReleaseVersionCode(1);
        }
    }

    private static String text(AppUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the installer and checks it opens the downloaded APK through the FileProvider. */
    private void assertInstallerOpened(AppUpdateActivity screen) {
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.sina.jr.changxianghui.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String name = app().getPackageName() + "/app-1.0.0.apk";
        assertTrue(install.getData().getPath().endsWith("/Download/" + name));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        assertEquals(256 * 1024, apk.length());
        assertEquals(screen.getString(R.string.app_download_now, "100%"), text(screen, R.id.tv_upgrade_now));
        assertTrue(screen.findViewById(R.id.tv_upgrade_now).isClickable());
    }

    @Test
    public void upgradeNowDownloadsAndOpensInstaller() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppUpdateActivity screen = openFromWelcome();
        assertEquals("v1.0.0", text(screen, R.id.tv_last_version));
        assertEquals("首个版本", text(screen, R.id.tv_upgrade_content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_deny_upgrade_now).getVisibility());

        TextView button = screen.findViewById(R.id.tv_upgrade_now);
        List<String> shown = new ArrayList<>();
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
        assertTrue(shown.contains(screen.getString(R.string.app_download_now, "50%")));
    }

    @Test
    public void withoutPermissionAsksThenDownloadsOnceGranted() {
        AppUpdateActivity screen = openFromWelcome();
        String label = text(screen, R.id.tv_upgrade_now);
        screen.findViewById(R.id.tv_upgrade_now).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The system's permission screen opens; nothing is downloaded yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertEquals(label, text(screen, R.id.tv_upgrade_now));

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstallerOpened(screen);
    }

    @Test
    public void forcedReleaseHidesNotNowAndEmptyTextsShowDashes() {
        MAppUpgradeModel model = new MAppUpgradeModel();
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

        login();
        screen = openFromWelcome();
        screen.findViewById(R.id.tv_deny_upgrade_now).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
