/*
 * Drives the order display screen end to end. Each test logs in, launches the screen for an order
 * number and waits until that number shows, which marks the order as loaded. The share helper taps
 * the toolbar menu and returns the share sheet. The first test compares the sheet's bitmap with
 * the size of the order layout. Tapping either social target while that app is absent shows a
 * not-found toast and closes the sheet, and cancel closes it with no toast.
 */
package com.sina.jr.newshare.module.order.detail;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.lib.model.share.BaseShareModel;
import com.sina.jr.newshare.lib.ui.view.dialog.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** J16: show order and sharing it (the WeChat app is absent here). */
public class ShowOrderTest extends DetailTestBase {

    @Before
    public void setUp() {
        // Runs before each test, so every screen opens with a session already in place.
        login();
    }

    private ShowOrderActivity open(String orderNum) {
        ShowOrderActivity a = launch(ShowOrderActivity.class, ShowOrderActivity.createIntent(app(), orderNum));
        // The screen counts as loaded only once the order number shows, and the assertions on the
        // other fields rely on this wait.
        waitUntil(() -> orderNum.equals(text(a, R.id.tv_order_num)));
        return a;
    }

    /** Taps the toolbar's share menu and returns the share sheet it opened. */
    private ShareDialog share(ShowOrderActivity a) {
        View menu = a.findViewById(R.id.tv_right_menu);
        // The cast assumes the right menu is a TextView, and the label check shows it is acting as
        // the share entry.
        assertEquals("分享", ((TextView) menu).getText().toString());
        click(menu);
        ShareDialog sheet = dialog(a, ShareDialog.class);
        assertNotNull(sheet);
        return sheet;
    }

    @Test
    public void paidOrderIsShownAndSharedToAFriend() throws Exception {
        // The order is created on the backend first, so the screen can be compared with what the
        // backend stored.
        String orderNum = createOrder("2", "6", true);
        ShowOrderActivity a = open(orderNum);
        // The creation time shown must be exactly the c_time string the backend keeps for this
        // order.
        assertEquals(backend.order(orderNum).get("c_time"), text(a, R.id.tv_deal_order_time));
        assertEquals("测试客户", text(a, R.id.tv_client_name));
        assertEquals("110101199001011234", text(a, R.id.tv_card_no));
        assertEquals(CUSTOMER, text(a, R.id.tv_accept_phone_number));
        assertEquals("存费送机", text(a, R.id.tv_name_of_activity));
        assertEquals("畅享199元套餐", text(a, R.id.tv_contract_name));
        assertEquals("手机A 64G", text(a, R.id.tv_device_name));
        assertEquals("2388", text(a, R.id.tv_pre_fee));
        assertEquals("张三", text(a, R.id.tv_employee_name));
        assertEquals("示例通信人民路营业厅", text(a, R.id.tv_belong_hall));
        assertEquals("花呗6期", text(a, R.id.tv_payment_method));

        ShareDialog sheet = share(a);
        View order = a.findViewById(R.id.ll_show_order);
        // The image to share is kept in the sheet's private shareModel field and read by
        // reflection. Its width and height equal those of ll_show_order, so it is a capture of
        // that layout.
        Bitmap image = ((BaseShareModel) ReflectionHelpers.getField(sheet, "shareModel")).bitmap;
        assertEquals(order.getWidth(), image.getWidth());
        assertEquals(order.getHeight(), image.getHeight());

        // The app is absent here, so the friend target ends in the not-found toast with the sheet
        // dismissed.
        click(dialogView(sheet, R.id.tv_wechat_friend));
        assertEquals(a.getString(R.string.lib_str_wechat_not_fund), toast());
        assertNull(dialog(a, ShareDialog.class));
    }

    @Test
    public void momentsWithoutWeChatToastsAndCancelOnlyCloses() {
        // This number is not created by the test, yet open still waits for it to appear, so the
        // backend must already answer it.
        ShowOrderActivity a = open("2024050216000002");
        click(dialogView(share(a), R.id.tv_wechat_moments));
        assertEquals(a.getString(R.string.lib_str_wechat_not_fund), toast());
        assertNull(dialog(a, ShareDialog.class));

        // Clears earlier toasts so that the null check below proves cancel shows none.
        ShadowToast.reset();
        click(dialogView(share(a), R.id.tv_cancel));
        assertNull(dialog(a, ShareDialog.class));
        assertNull(toast());
    }
}
