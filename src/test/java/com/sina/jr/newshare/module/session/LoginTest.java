/*
 * Drives the login screen. A phone number enables the code button, and requesting a code waits for
 * the sent toast. The code is then read back from the backend, and logging in with it saves the
 * session and opens the main screen. The login field holds the screen launched by each test, and
 * the helpers look up views on it. Other tests check how the buttons follow the fields, the
 * countdown on the code button, and that a wrong code keeps the user on the screen.
 */
package com.sina.jr.newshare.module.session;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.jr.newshare.AppTestBase;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.module.login.LoginActivity;
import com.sina.jr.newshare.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: logging in with the phone number and the SMS code. */
public class LoginTest extends AppTestBase {

    private LoginActivity login;

    private EditText field(int id) {
        return login.findViewById(id);
    }

    private View verifyButton() {
        return login.findViewById(R.id.tv_get_verify_code);
    }

    private View loginButton() {
        return login.findViewById(R.id.lb_login);
    }

    /** Types the phone and asks for a code, waiting for the stand-in's answer. */
    private void requestCode(String phone) {
        login = launch(LoginActivity.class);
        field(R.id.et_phone).setText(phone);
        assertTrue(verifyButton().isClickable());
        verifyButton().performClick();
        // The answer arrives later, so the test waits for the sent toast before it reads the code.
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginWithSmsCodeOpensMain() {
        requestCode(EMPLOYEE_PHONE);
        // The backend keeps the last code sent for each phone and role.
        field(R.id.et_verify_code).setText(backend.lastCode(EMPLOYEE_PHONE, "employee"));
        assertTrue(loginButton().isEnabled());
        loginButton().performClick();

        waitUntil(login::isFinishing);
        // The saved session id must be the employee's, 101.
        assertEquals("101", UserSession.getId(app()));
        assertTrue(UserSession.isLoggedIn(app()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void buttonsFollowTheFieldsAndShortPhoneSendsNothing() {
        login = launch(LoginActivity.class);
        assertFalse(verifyButton().isClickable());
        assertFalse(loginButton().isEnabled());

        // Ten digits together with a code enable login, but they are not enough to send a code, as
        // the tap below shows.
        field(R.id.et_phone).setText("1380000000");
        assertFalse(loginButton().isEnabled());
        field(R.id.et_verify_code).setText("123456");
        assertTrue(loginButton().isEnabled());
        field(R.id.et_phone).setText("");
        assertFalse(loginButton().isEnabled());
        assertFalse(verifyButton().isClickable());

        // A tap on the right end of a field that lost focus, where no delete icon shows, keeps its text.
        field(R.id.et_phone).requestFocus();
        field(R.id.et_phone).setText("1380000000");
        field(R.id.et_verify_code).requestFocus();
        tapRightEnd(field(R.id.et_phone));
        assertEquals("1380000000", field(R.id.et_phone).getText().toString());
        verifyButton().performClick();
        // The short number is refused with the phone hint as a toast.
        assertEquals(login.getString(R.string.lib_input_phone_number_hint), ShadowToast.getTextOfLatestToast());
        // Sending always shows the loading dialog first.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void codeCountsDownAndWrongCodeStays() {
        requestCode("13800000002");
        TextView button = (TextView) verifyButton();
        // Strips every non-digit from the countdown label to read the seconds left.
        int seconds = Integer.parseInt(button.getText().toString().replaceAll("\\D", ""));
        // Some time may pass between sending the code and reading the label, so any value from 56
        // to 60 is accepted.
        assertTrue(seconds > 55 && seconds <= 60);
        assertEquals(login.getString(R.string.lib_str_verify_code_useful_time, seconds), button.getText().toString());
        assertFalse(button.isClickable());

        String code = backend.lastCode("13800000002", "employee");
        // Changes the first digit so the code is always wrong: a leading 0 becomes 1, and any
        // other digit becomes 0. For example, 123456 turns into 023456.
        field(R.id.et_verify_code).setText(code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
        loginButton().performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn(app()));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // After 30 seconds the label shows 30 fewer seconds. After another 30 the countdown ends,
        // the resend text returns and the button can be tapped again.
        advance(30000);
        assertEquals(login.getString(R.string.lib_str_verify_code_useful_time, seconds - 30), button.getText().toString());
        advance(30000);
        assertEquals(login.getString(R.string.lib_str_verify_code_resend), button.getText().toString());
        assertTrue(button.isClickable());
    }
}
