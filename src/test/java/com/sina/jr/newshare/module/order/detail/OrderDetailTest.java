/*
 * Tests the order detail screen against orders in the backend: the fields and cancellation of a
 * fresh unpaid order, the status text and bottom buttons for each seeded order, payment-channel
 * texts, image magnification, cancelling from search, cancelling after recreation, and finishing a
 * payment from the detail. open launches the screen over Main and waits until the order number is
 * shown, so every assertion runs against loaded data. Tests that check the Orders tab open it
 * before creating the order, so its later reload can be observed.
 */
package com.sina.jr.newshare.module.order.detail;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.ui.pay.PayQrCodeDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.ConfirmDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.ImageMagnificationDialog;
import com.sina.jr.newshare.module.order.query.OrderSearchActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J14: the order detail, its texts, images and the buttons by status. */
public class OrderDetailTest extends DetailTestBase {

    @Before
    public void setUp() {
        // Every test here needs the session, since open and createOrder both act as the logged-in
        // employee.
        login();
    }

    /** Opens the detail as the list does (over Main, once it is open). */
    private OrderDetailActivity open(String orderNum, boolean fromSearch) {
        Intent intent = OrderDetailActivity.createIntent(app(), orderNum, fromSearch);
        OrderDetailActivity a = launchOver(main, OrderDetailActivity.class, intent);
        // The order-number view fills only once the detail has loaded, so a match marks the data
        // as in.
        waitUntil(() -> orderNum.equals(text(a, R.id.tv_order_num)));
        return a;
    }

    @Test
    public void unpaidOrderIsShownAndCancelled() throws Exception {
        View orders = openOrdersTab();
        // Channel "2" with "6" stages is what the pay-channel text below is built from.
        String orderNum = createOrder("2", "6", false);
        OrderDetailActivity a = open(orderNum, false);
        assertEquals("订单状态：待付款", text(a, R.id.tv_order_status));
        assertEquals("2388", text(a, R.id.tv_order_amount));
        assertEquals("测试客户", text(a, R.id.tv_card_name));
        assertEquals("110101199001011234", text(a, R.id.tv_card_no));
        assertEquals("存费送机", text(a, R.id.tv_active_name));
        assertEquals("畅享199元套餐", text(a, R.id.tv_contract_name));
        assertEquals("12期", text(a, R.id.tv_contract_stages));
        assertEquals("花呗6期", text(a, R.id.tv_pay_channel));
        assertEquals("手机A 64G", text(a, R.id.tv_device_name));
        assertEquals("860000000000099", text(a, R.id.tv_device_imei));
        assertEquals("未填写", text(a, R.id.tv_ngcrm_no));
        assertEquals(CUSTOMER, text(a, R.id.tv_customer_phone));
        assertEquals("示例通信人民路营业厅", text(a, R.id.tv_business_hall));
        assertEquals("张三", text(a, R.id.tv_employee_name));
        // The images load after the texts, hence a separate wait.
        waitUntil(() -> ((ImageView) a.findViewById(R.id.iv_id_card_fore)).getDrawable() != null);

        // For an unpaid order the left button cancels, but only after a ConfirmDialog is
        // confirmed.
        click(a.findViewById(R.id.button_left));
        ConfirmDialog confirm = dialog(a, ConfirmDialog.class);
        assertNotNull(confirm);
        click(dialogView(confirm, R.id.tv_confirm));
        waitUntil(a::isFinishing);
        assertEquals(8, status(orderNum));
        assertEquals("取消成功", toast());
        // The Orders tab under it reloaded: the new order is listed, closed.
        waitUntil(() -> orderNum.equals(number(card(orders, 0)))
                && "已关闭".equals(text(card(orders, 0), R.id.tv_order_status)));
    }

    @Test
    public void statusTextsAndButtonsFollowTheStatus() {
        // order number, status text, left button ("" when the bar is hidden), right button shown
        String[][] rows = {
                {"2024050110200001", "订单状态：待付款", "取消订单", "去支付"},
                {"2024050309150003", "订单状态：待付款", "取消订单", "去支付"},
                {"2024050216000002", "订单状态：已付款已到账", "去晒单", ""},
                {"2024050610450006", "订单状态：已付款已到账", "去晒单", ""},
                {"2024050411000004", "订单状态：已付款已到账", "", ""},
                {"2024050514300005", "订单状态：已付款已到账", "", ""},
                {"2024050717200007", "订单状态：已关闭", "退款详情", ""},
                {"2024050813050008", "订单状态：已付款已到账", "", ""},
                {"2024050908300009", "订单状态：已关闭", "", ""}};
        for (String[] row : rows) {
            OrderDetailActivity a = open(row[0], false);
            // The order number is the assertion message, so a failure names its row.
            assertEquals(row[0], row[1], text(a, R.id.tv_order_status));
            boolean bar = !row[2].isEmpty();
            // With no left button the whole bar is hidden, not shown with an empty button.
            assertEquals(row[0], bar, a.findViewById(R.id.ll_bottom_button).getVisibility() == View.VISIBLE);
            if (bar) {
                assertEquals(row[0], row[2], text(a, R.id.button_left));
                View right = a.findViewById(R.id.button_right);
                assertEquals(row[0], row[3].isEmpty() ? View.GONE : View.VISIBLE, right.getVisibility());
                if (!row[3].isEmpty()) assertEquals(row[3], text(a, R.id.button_right));
            }
        }
    }

    @Test
    public void paymentTextsAndNgcrm() throws Exception {
        assertEquals("支付宝", text(open("2024050110200001", false), R.id.tv_pay_channel));
        OrderDetailActivity paid = open("2024050610450006", false);
        assertEquals("NG2024050600006", text(paid, R.id.tv_ngcrm_no));
        assertEquals("信用卡12期", text(open(createOrder("3", "12", false), false), R.id.tv_pay_channel));
        // Channel "2", which shows a stage count with 6 stages, shows the placeholder with 0
        // stages.
        assertEquals("--", text(open(createOrder("2", "0", false), false), R.id.tv_pay_channel));
    }

    @Test
    public void imagesMagnifyAndPaidOrderOpensShowOrder() {
        OrderDetailActivity a = open("2024050610450006", false);
        RecyclerView grid = a.findViewById(R.id.rv_complement_img);
        // This paid order has two supplementary images; the second is clicked once its holder has
        // been laid out.
        assertEquals(2, grid.getAdapter().getItemCount());
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_complement_image));
        ImageMagnificationDialog big = dialog(a, ImageMagnificationDialog.class);
        assertNotNull(big);
        ImageView image = (ImageView) dialogView(big, R.id.iv_magnification);
        waitUntil(() -> image.getDrawable() != null);
        // Clicking the magnified image closes its dialog.
        click(image);
        assertNull(dialog(a, ImageMagnificationDialog.class));

        // ID photos open the same magnification dialog as the supplementary images.
        click(a.findViewById(R.id.iv_id_card_hold));
        assertNotNull(dialog(a, ImageMagnificationDialog.class));

        // For this paid order the left button starts the show-order screen and passes the order
        // number under ORDER_NUM.
        click(a.findViewById(R.id.button_left));
        Intent show = nextStarted();
        assertEquals(ShowOrderActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("2024050610450006", show.getStringExtra("ORDER_NUM"));
    }

    @Test
    public void cancelFromSearchAsksFirstThenReopensSearch() throws Exception {
        AtomicInteger listTold = new AtomicInteger();
        // Counts calls of the registered cancel callback. A cancel started from search must leave
        // it at 0 and start the search screen instead.
        OrderDetailActivity.setCancelCallback(listTold::incrementAndGet);
        String orderNum = createOrder("1", "0", false);
        OrderDetailActivity a = open(orderNum, true);
        click(a.findViewById(R.id.button_left));
        // Declining closes the question and leaves the status at 0.
        click(dialogView(dialog(a, ConfirmDialog.class), R.id.tv_cancel));
        assertNull(dialog(a, ConfirmDialog.class));
        assertEquals(0, status(orderNum));

        click(a.findViewById(R.id.button_left));
        click(dialogView(dialog(a, ConfirmDialog.class), R.id.tv_confirm));
        // Status and toast are both waited on, since the cancel's answer arrives after the click.
        waitUntil(() -> Integer.valueOf(8).equals(status(orderNum)) && "取消成功".equals(toast()));
        assertEquals(OrderSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, listTold.get());
    }

    /** Turned while asking, the screen drops the question, whose texts and buttons are gone; with no list told, a cancel still closes it. */
    @Test
    public void cancelAfterTurningWithNoListCloses() throws Exception {
        // setCancelCallback is static, so clearing it keeps a callback set by another test from
        // being called here.
        OrderDetailActivity.setCancelCallback(null);
        String orderNum = createOrder("1", "0", false);
        OrderDetailActivity a = open(orderNum, false);
        click(a.findViewById(R.id.button_left));
        assertNotNull(dialog(a, ConfirmDialog.class));
        // recreate on the controller kept for a rebuilds the screen as a rotation would.
        OrderDetailActivity turned = (OrderDetailActivity) controllers.get(a).recreate().get();
        waitUntil(() -> orderNum.equals(text(turned, R.id.tv_order_num)));
        // After recreation no ConfirmDialog shows, so the question must be asked again.
        assertNull(dialog(turned, ConfirmDialog.class));

        click(turned.findViewById(R.id.button_left));
        click(dialogView(dialog(turned, ConfirmDialog.class), R.id.tv_confirm));
        waitUntil(turned::isFinishing);
        assertEquals(8, status(orderNum));
    }

    @Test
    public void finishedPaymentTellsTheListAndCloses() throws Exception {
        View orders = openOrdersTab();
        String orderNum = createOrder("1", "0", false);
        OrderDetailActivity a = open(orderNum, false);
        // On an unpaid order the right button opens the payment dialog.
        click(a.findViewById(R.id.button_right));
        PayQrCodeDialog pay = dialog(a, PayQrCodeDialog.class);
        assertNotNull(pay);
        ImageView qr = (ImageView) dialogView(pay, R.id.iv_qrcode);
        waitUntil(() -> qr.getDrawable() != null);
        // Paying before finishing means the reloaded list must show the order as paid.
        pay(orderNum);
        click(dialogView(pay, R.id.tv_finish_pay));
        // Finishing closes the detail within the click, with no wait.
        assertTrue(a.isFinishing());
        waitUntil(() -> orderNum.equals(number(card(orders, 0)))
                && "已付款已到账".equals(text(card(orders, 0), R.id.tv_order_status)));
    }
}
