/*
 * Robolectric tests of Main's Orders tab, built on MainTestBase. Each test creates orders through
 * the back-end API, opens the tab and checks what the list and its cards show. They cover card
 * fields and the screens that clicks open, paging by twenty with a failed page and a pull-down
 * reload, the date filter and its removal, and how each order status maps to a label and a button.
 * The back-end is shared between tests, so counts are read from it at run time rather than fixed.
 */
package com.sina.jr.newshare.module.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.module.order.detail.OrderDetailActivity;
import com.sina.jr.newshare.module.order.modify.SupplementaryContractActivity;
import com.sina.jr.newshare.module.order.query.OrderSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12: the Orders tab. */
public class OrderListTest extends MainTestBase {

    /**
     * Checks the next started intent's target and its ORDER_NUM extra, and that FROM_SEARCH is
     * present and false; the default of true makes a missing extra fail.
     */
    private void assertStarted(Class<?> screen, String orderNum) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(orderNum, intent.getStringExtra("ORDER_NUM"));
        assertFalse(intent.getBooleanExtra("FROM_SEARCH", true));
    }

    @Test
    public void listsTheEmployeesOrders() {
        login();
        // Created before the tab opens, so it is the newest order and shows as card 0.
        String orderNum = createOrder("13922220000", "周列表", "1", "");
        View root = openOrdersTab();
        View card = card(root, 0);
        assertEquals("周列表", text(card, R.id.tv_name));
        assertEquals("待付款", text(card, R.id.tv_order_status));
        assertEquals(main.getString(R.string.lib_order_number_, orderNum), text(card, R.id.tv_order_number));
        assertEquals(main.getString(R.string.lib_phone_number_, "13922220000"), text(card, R.id.tv_phone_number));
        // The shown time must match the c_time the back-end stored for this order.
        assertEquals(main.getString(R.string.lib_handle_time_, backend.order(orderNum).get("c_time")),
                text(card, R.id.tv_create_time));
        View pay = card.findViewById(R.id.tv_order_status_btn);
        assertEquals("去支付", text(card, R.id.tv_order_status_btn));
        assertTrue(pay.isEnabled());

        pay.performClick();
        // The status button and the detail link both open the detail screen with this number.
        assertStarted(OrderDetailActivity.class, orderNum);
        card.findViewById(R.id.tv_check_detail).performClick();
        assertStarted(OrderDetailActivity.class, orderNum);
        root.findViewById(R.id.tv_search).performClick();
        assertEquals(OrderSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pagesOfTwentyUntilTheTotalAndPullDownReloads() {
        login();
        int total = moreThanOnePage();
        View root = openOrdersTab();
        // moreThanOnePage guarantees at least 21 orders, so the first page is exactly 20.
        assertEquals(20, count(root));
        // A failed page is asked for again on the next pull-up, so none is skipped.
        pullUpFailing(main, root);
        loadAll(root, total);

        String newest = createOrder("13922220001", "周刷新", "1", "");
        // A pull-down reloads from page 1, so the new order comes first and the list drops back to
        // a single page.
        pullDown(root);
        waitUntil(() -> newest.equals(number(card(root, 0))));
        assertEquals(20, count(root));
        assertTrue("a reload turns the footer back on", pullUp(root));
        // total + 1 counts the order just created: with 21 before, the next page leaves 22 cards.
        waitForCount(root, Math.min(40, total + 1));
    }

    /** Picks the day in the date picker the date row opened. */
    private void pickDay(View root, int year, int month0, int day) {
        root.findViewById(R.id.tv_select_date).performClick();
        // The picker is the latest dialog; its date picker and submit button are found by tag.
        Dialog picker = ShadowDialog.getLatestDialog();
        View decor = picker.getWindow().getDecorView();
        ((DatePicker) decor.findViewWithTag("timepicker")).updateDate(year, month0, day);
        decor.findViewWithTag("submit").performClick();
    }

    @Test
    public void dateFilterAndItsRemoval() {
        // No login here, because openOrdersTab logs in itself.
        View root = openOrdersTab();
        int all = count(root);
        View dateRow = root.findViewById(R.id.ll_select_date);
        View empty = root.findViewById(R.id.tv_empty);
        assertEquals(View.GONE, dateRow.getVisibility());

        // DatePicker months are zero-based, so 4 is May, shown as 2024-05-01.
        pickDay(root, 2024, 4, 1);
        // The back-end data must hold two orders on that day; the loop below checks each card's
        // time.
        waitForCount(root, 2);
        assertEquals(View.VISIBLE, dateRow.getVisibility());
        assertEquals("2024-05-01", text(root, R.id.tv_select_date_hint));
        for (int i = 0; i < 2; i++) {
            assertTrue(text(card(root, i), R.id.tv_create_time).contains("2024-05-01"));
        }
        assertEquals(View.GONE, empty.getVisibility());

        // A day with no orders empties the list and shows the empty text.
        pickDay(root, 2001, 0, 1);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, count(root));

        // Removing the date reloads the full list, back to the count read at the start.
        root.findViewById(R.id.iv_date_delete).performClick();
        waitForCount(root, all);
        assertEquals(View.GONE, dateRow.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void cardButtonsFollowTheStatus() throws Exception {
        login();
        // An order with a null name must show as -- on its card.
        String noName = createOrder("13922220002", null, "1", "");
        // Paid through the billing stand-in, with no contract yet.
        pay(createOrder("13922220003", "周已付", "1", ""));
        // Read after both creates, so loadAll waits for every order.
        int total = total("");
        View root = openOrdersTab();
        loadAll(root, total);
        Set<Integer> seen = new HashSet<>();
        boolean opened = false;
        for (int i = 0; i < total; i++) {
            View card = card(root, i);
            String orderNum = number(card);
            Map<String, Object> order = backend.order(orderNum);
            // Expected texts come from the status and complement_img the back-end holds, not from
            // what this test created.
            int status = (Integer) order.get("status");
            seen.add(status);
            // Example: status 1 without complement_img expects the contract button; status 1 with
            // one expects an empty button; status 3 or 4 expects the refunding text.
            String button = status == 0 || status == 2 ? "去支付"
                    : status == 1 || status == 5 ? (order.get("complement_img") == null ? "补录合约" : "")
                    : status == 3 || status == 4 ? "退款中"
                    : status == 6 ? "退款成功" : status == 7 ? "退款失败" : "";
            // Statuses 0 and 2 share one label, 6 and 8 another, and every other status a third.
            String label = status == 0 || status == 2 ? "待付款" : status == 6 || status == 8 ? "已关闭" : "已付款已到账";
            assertEquals(orderNum, label, text(card, R.id.tv_order_status));
            assertEquals(orderNum, button, text(card, R.id.tv_order_status_btn));
            View btn = card.findViewById(R.id.tv_order_status_btn);
            // Only the pay and contract buttons are enabled; refund texts and empty buttons are
            // not.
            assertEquals(orderNum, "去支付".equals(button) || "补录合约".equals(button), btn.isEnabled());
            if (orderNum.equals(noName)) {
                assertEquals("--", text(card, R.id.tv_name));
            }
            // Only the first contract button is clicked, so exactly one started intent is checked.
            if ("补录合约".equals(button) && !opened) {
                btn.performClick();
                assertStarted(SupplementaryContractActivity.class, orderNum);
                opened = true;
            }
        }
        // Status 2 is left out: another test may pay or cancel its one seeded order.
        assertTrue("every status was listed: " + seen, seen.containsAll(Arrays.asList(0, 1, 3, 4, 5, 6, 7, 8)));
        assertTrue(opened);
    }
}
