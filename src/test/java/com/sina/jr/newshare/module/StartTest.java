/*
 * Covers where the welcome screen goes after its version check. It goes to login on a first start,
 * to the main screen when a session is saved, and to the upgrade screen when the backend announces
 * a newer release. It still goes to login when the backend address refuses connections or answers
 * with an HTML page. runWelcome moves the clock 200 ms per poll until the screen finishes, then
 * reads the one activity it started.
 */
package com.sina.jr.newshare.module;

import android.content.Intent;

import com.sina.jr.newshare.AppTestBase;
import com.sina.jr.newshare.lib.model.upgrade.MAppUpgradeModel;
import com.sina.jr.newshare.module.app.AppUpdateActivity;
import com.sina.jr.newshare.module.login.LoginActivity;
import com.sina.jr.newshare.module.main.MainActivity;
import com.sina.jr.newshare.module.welcome.WelcomeActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start screen's version check and where it goes next. */
public class StartTest extends AppTestBase {

    /** Runs the welcome screen until it has finished and returns the screen it opened. */
    private Intent runWelcome() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        waitUntil(() -> {
            advance(200);
            // Each poll also moves the clock, so the welcome screen's delayed steps run without
            // real waiting.
            return welcome.isFinishing();
        });
        return nextStarted();
    }

    @Test
    public void firstStartGoesToLogin() {
        // Guards the premise that the running application is the app's own NewShareApp.
        assertTrue(app() instanceof NewShareApp);
        assertEquals(LoginActivity.class.getName(), runWelcome().getComponent().getClassName());
    }

    @Test
    public void savedSessionGoesToMain() {
        login();
        assertEquals(MainActivity.class.getName(), runWelcome().getComponent().getClassName());
    }

    @Test
    public void newerReleaseOpensUpgrade() {
        // The finally block sets the version back to 1, so later tests on the shared backend are
        // not sent to the upgrade screen.
        backend.setReleaseVersionCode(2);
        try {
            Intent intent = runWelcome();
            assertEquals(AppUpdateActivity.class.getName(), intent.getComponent().getClassName());
            // The release info arrives in the UPGRADE_MODULE extra as a serialized
            // MAppUpgradeModel.
            MAppUpgradeModel model = (MAppUpgradeModel) intent.getSerializableExtra("UPGRADE_MODULE");
            assertEquals(2, model.version_code);
        } finally {
            backend.setReleaseVersionCode(1);
        }
    }

    @Test
    public void unreachableOrGarbledBackEndStillGoesOn() throws IOException {
        // A proxy's error page answers in place of the back-end.
        HttpServer proxy = serve(ex -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        try {
            // Port 1 on loopback gives a connection failure. The second address answers with
            // status 200 and an HTML body, so the failure is in the content, not the status.
            for (String url : new String[]{"http://127.0.0.1:1/", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/"}) {
                // The url is used as the assertion message, so a failure names the address it came
                // from.
                withBaseUrl(url, () -> assertEquals(url, LoginActivity.class.getName(),
                        runWelcome().getComponent().getClassName()));
            }
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            proxy.stop(0);
        }
    }
}
