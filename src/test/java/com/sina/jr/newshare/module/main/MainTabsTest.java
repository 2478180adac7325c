/*
 * Checks the main screen's three tabs and the Me tab against employees seeded in the backend. Each
 * test logs in through the request API and stores the launched MainActivity in main. Tabs change
 * through clickTab or selectTab, and their fragments are read back with tabFragment. Shown images
 * are identified by re-encoding them and reading the QR code they carry with Images.readQr, which
 * gives the image's path.
 */
package com.sina.jr.newshare.module.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.factory.MainTabs;
import com.sina.jr.newshare.lib.ui.view.dialog.ImageMagnificationDialog;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.module.setting.SettingActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import stubs.backend.Images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5: the main tabs and the Me tab. */
public class MainTabsTest extends MainTestBase {

    private void launchMain() {
        // Logging in first means MainActivity starts with a saved session.
        login();
        main = launch(MainActivity.class);
    }

    private TabLayout tabs() {
        return main.findViewById(R.id.tl);
    }

    /** Checks the tab's icon and text colour against the blue or the grey set. */
    private void assertTab(int position, boolean selected) {
        TabLayout.Tab tab = tabs().getTabAt(position);
        ImageView icon = tab.getCustomView().findViewById(R.id.iv_tab_image);
        TextView text = tab.getCustomView().findViewById(R.id.tv_tab_text);
        // Tab titles are string resource ids in MainTabs, so each is resolved before comparing.
        assertEquals(main.getString(MainTabs.tabTitles[position]), text.getText().toString());
        int iconId = (selected ? MainTabs.tabIconsBlue : MainTabs.tabIconsGrey)[position];
        // The icon is compared by the resource id its drawable was created from, not by its
        // pixels.
        assertEquals(iconId, shadowOf(icon.getDrawable()).getCreatedFromResId());
        int color = ContextCompat.getColor(main, selected ? R.color.blue_5f88f8 : R.color.grey_999999);
        assertEquals(color, text.getCurrentTextColor());
    }

    @Test
    public void tabsFollowTheSelection() {
        launchMain();
        assertEquals(3, tabs().getTabCount());
        assertTab(0, true);
        assertTab(1, false);
        assertTab(2, false);
        // At first only the first tab's fragment exists; the third stays null until its tab is
        // chosen.
        assertTrue(tabFragment(0).isVisible());
        assertNull(tabFragment(2));

        clickTab(2);
        assertTab(0, false);
        assertTab(2, true);
        Fragment me = tabFragment(2);
        assertTrue(me.isVisible());
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(tabFragment(0).isHidden());

        clickTab(0);
        assertTab(0, true);
        assertTab(2, false);
        assertTrue(tabFragment(0).isVisible());
        assertTrue(me.isHidden());
        clickTab(2);
        assertSame("a shown tab's fragment is kept, not added again", me, tabFragment(2));
        assertTrue(me.isVisible());
    }

    @Test
    public void selectTabSkipsOutOfRangeAndTheSelectedTab() {
        launchMain();
        main.selectTab(1);
        // Moving the clock 100 ms gives any delayed part of the selection time to run before the
        // state is read.
        advance(100);
        assertEquals(1, tabs().getSelectedTabPosition());
        assertTab(1, true);
        assertTrue(tabFragment(1).isVisible());
        assertTrue(tabFragment(0).isHidden());

        // Index 3 is past the last tab and 1 is already selected, so neither call may change what
        // is checked next.
        main.selectTab(3);
        main.selectTab(1);
        advance(100);
        assertEquals(1, tabs().getSelectedTabPosition());
        assertTab(1, true);
        assertTrue(tabFragment(1).isVisible());
    }

    /** The Me tab's view with the id, once the Me tab is shown. */
    private <T extends View> T meView(int id) {
        // getView is read from tabFragment(2), which stays null until the Me tab has been shown
        // once.
        return tabFragment(2).getView().findViewById(id);
    }

    private String meText(int id) {
        return this.<TextView>meView(id).getText().toString();
    }

    /** The text of the QR code the seeded image shows: its path on the share URL. */
    private static String imagePath(ImageView view) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ((BitmapDrawable) view.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        return Images.readQr(png.toByteArray());
    }

    @Test
    public void meTabShowsTheEmployee() {
        launchMain();
        clickTab(2);
        // Polls because the employee's details arrive from the backend after the tab opens.
        waitUntil(() -> "张三".equals(meText(R.id.tv_id_card_name)));
        assertEquals(EMPLOYEE_PHONE, meText(R.id.tv_clerk_phone_number));
        assertEquals("110101199001011234", meText(R.id.tv_id_card_number));
        assertEquals("示例通信人民路营业厅", meText(R.id.tv_relative_shop));
        assertEquals("zhangsan@example.com", meText(R.id.tv_alipay_account));
        assertEquals("13700000001", meText(R.id.tv_contact_phone));
        ImageView front = meView(R.id.iv_id_card_fore);
        ImageView back = meView(R.id.iv_id_card_back);
        // Images load separately from the text, so they get their own wait.
        waitUntil(() -> front.getDrawable() != null && back.getDrawable() != null);
        assertEquals("employee/101_front.png", imagePath(front));
        assertEquals("employee/101_back.png", imagePath(back));

        // Tapping the back image opens the magnifier with the same picture. Tapping the magnified
        // image closes it again.
        back.performClick();
        waitUntil(() -> magnified() != null && magnifiedImage().getDrawable() != null);
        assertEquals("employee/101_back.png", imagePath(magnifiedImage()));
        magnifiedImage().performClick();
        waitUntil(() -> magnified() == null);

        View settings = meView(R.id.tv_right_menu);
        // The settings entry is a TextView labelled with lib_setting, and a tap on it starts
        // SettingActivity.
        assertEquals(main.getString(R.string.lib_setting), ((TextView) settings).getText().toString());
        settings.performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private ImageMagnificationDialog magnified() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only an added dialog counts, so a dismissed magnifier reads as closed.
            if (f instanceof ImageMagnificationDialog && f.isAdded()) {
                return (ImageMagnificationDialog) f;
            }
        }
        return null;
    }

    private ImageView magnifiedImage() {
        // The image is found in the dialog's window rather than in a fragment view.
        return magnified().getDialog().findViewById(R.id.iv_magnification);
    }

    @Test
    public void emptyFieldShowsDashes() {
        // A second seeded employee whose account field is empty, which the Me tab shows as two
        // dashes.
        loginAs("13800000002");
        main = launch(MainActivity.class);
        clickTab(2);
        waitUntil(() -> "李四".equals(meText(R.id.tv_id_card_name)));
        assertEquals("--", meText(R.id.tv_alipay_account));
        assertEquals("王五", meText(R.id.tv_contact_name));
    }

    /** Logs another employee in through the calls the login screen makes. */
    private void loginAs(String phone) {
        // Makes the same three calls as login, with the phone as a parameter. The code the backend
        // recorded for this phone links the first two calls.
        MainTestBase.<String>call(cb -> RequestApi.sendVerifyCode(app(), "test", phone, "employee", cb));
        UserSession.saveUserToken(app(), call(cb -> RequestApi.verifyCode(app(), "test", phone,
                backend.lastCode(phone, "employee"), "employee", cb)));
        UserSession.saveUserId(app(), call(cb -> RequestApi.checkToken(app(), "test", phone, "employee", cb)));
    }
}
