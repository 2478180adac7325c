/*
 * Checks both ways a session ends: the logout entry in Settings, and a request sent with a token
 * the backend doesn't know. Both end with the session cleared and the login screen started.
 * assertLoggedOutToLogin checks this by consuming the next started intent.
 */
package com.sina.jr.newshare.module.session;

import android.support.design.widget.TabLayout;

import com.sina.jr.newshare.AppTestBase;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.lib.model.user.MUserTokenModel;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.module.login.LoginActivity;
import com.sina.jr.newshare.module.main.MainActivity;
import com.sina.jr.newshare.module.setting.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J6 and J7: logging out from Settings, and the forced logout on an unknown token (80012). */
public class LogoutTest extends AppTestBase {

    private void assertLoggedOutToLogin() {
        assertFalse(UserSession.isLoggedIn(app()));
        assertNull(UserSession.getId(app()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingsLogoutClearsSessionAndClosesScreens() {
        login();
        MainActivity main = launch(MainActivity.class);
        Navigator.openSettings(main);
        // Settings is created from the intent that Navigator started.
        SettingActivity settings = launch(SettingActivity.class, nextStarted());

        settings.findViewById(R.id.tv_logout).performClick();
        assertLoggedOutToLogin();
        // Logging out closes the main screen too, not only Settings.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void unknownTokenForcesLogout() {
        login();
        // The stand-in restarted: the saved token is one it no longer knows.
        MUserTokenModel stale = UserSession.getUserTokenModel(app());
        // The token is replaced with one the backend never issued. Saving it makes the next
        // request carry it.
        stale.employee_token = "0123456789abcdef";
        UserSession.saveUserToken(app(), stale);
        MainActivity main = launch(MainActivity.class);

        // The Me tab asks for the employee's info with the saved token.
        ((TabLayout) main.findViewById(R.id.tl)).getTabAt(2).select();
        waitUntil(main::isFinishing);
        assertLoggedOutToLogin();
    }
}
