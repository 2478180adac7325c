/*
 * Tests the refund detail screen against seeded orders with refunds in different states and one
 * order with no refund. open launches the screen and waits until no LoadingDialog shows, so the
 * texts are read after the request has answered. timeline reads each row's description and date
 * joined by a space. One test reaches the screen through the order detail's left button instead of
 * its own intent.
 */
package com.sina.jr.newshare.module.order.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J15: the refund detail of the seeded refunds (read only). */
public class RefundDetailTest extends DetailTestBase {

    @Before
    public void setUp() {
        login();
    }

    private RefundDetailActivity open(String orderNum) {
        return open(RefundDetailActivity.createIntent(app(), orderNum));
    }

    private RefundDetailActivity open(Intent intent) {
        // Launched on its own, not over Main.
        RefundDetailActivity a = launch(RefundDetailActivity.class, intent);
        // The texts below are read only once the loading dialog is gone.
        waitUntil(() -> dialog(a, LoadingDialog.class) == null);
        return a;
    }

    /** Each timeline row as "description date", once the list is laid out. */
    private static List<String> timeline(RefundDetailActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_refund_detail_timeline);
        // The count is read once; waiting for the holder at count - 1 means the layout has reached
        // the last row, for example position 2 for three rows.
        int count = rv.getAdapter().getItemCount();
        waitUntil(() -> rv.findViewHolderForAdapterPosition(count - 1) != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tv_status_description)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_status_date)).getText());
        }
        return rows;
    }

    /** J15 as a person reaches it: a refunded order's detail, then "退款详情". */
    @Test
    public void refundedOrderDetailOpensItsRefund() {
        OrderDetailActivity detail = launch(OrderDetailActivity.class,
                OrderDetailActivity.createIntent(app(), "2024050717200007", false));
        // The left button takes its refund text once the order has loaded; for this status the
        // right button stays GONE.
        waitUntil(() -> "退款详情".equals(text(detail, R.id.button_left)));
        assertEquals(View.GONE, detail.findViewById(R.id.button_right).getVisibility());
        click(detail.findViewById(R.id.button_left));
        Intent intent = nextStarted();
        assertEquals(RefundDetailActivity.class.getName(), intent.getComponent().getClassName());
        RefundDetailActivity a = open(intent);
        assertEquals("退款成功", text(a, R.id.tv_refund_status));
        assertEquals("1188", text(a, R.id.tv_refund_amount));
        assertEquals("TK2024051400007", text(a, R.id.tv_refund_number));
        List<String> rows = timeline(a);
        assertEquals(3, rows.size());
        // Only the last of the three rows is compared in full.
        assertEquals("退款成功 2024-05-15 11:00:00", rows.get(2));
        assertEquals(View.GONE, a.findViewById(R.id.tv_failed_reason).getVisibility());
    }

    @Test
    public void failedRefundShowsItsReasonAndThreeSteps() {
        RefundDetailActivity a = open("2024050813050008");
        assertEquals("退款失败", text(a, R.id.tv_refund_status));
        assertEquals("2388", text(a, R.id.tv_refund_amount));
        assertEquals("客户要求退款", text(a, R.id.tv_refund_explain));
        assertEquals("TK2024051500008", text(a, R.id.tv_refund_number));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_failed_reason).getVisibility());
        assertEquals("原支付账户已注销，退款失败", text(a, R.id.tv_failed_reason));
        assertEquals(Arrays.asList("商户申请退款 2024-05-15 14:00:00", "系统受理 2024-05-15 14:20:00",
                "退款失败 2024-05-16 14:00:00"), timeline(a));
    }

    @Test
    public void pendingRefundShowsTwoSteps() {
        RefundDetailActivity pending = open("2024050411000004");
        assertEquals("退款中", text(pending, R.id.tv_refund_status));
        assertEquals(Arrays.asList("商户申请退款 2024-05-12 10:00:00", "系统受理 2024-05-12 10:05:00"),
                timeline(pending));
        RecyclerView rv = pending.findViewById(R.id.rv_refund_detail_timeline);
        // The first row hides the line above its dot, and the last row hides the line below, so
        // the timeline starts and ends at a dot.
        assertEquals(View.INVISIBLE, rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.v_timeline_top).getVisibility());
        RecyclerView.ViewHolder last = rv.findViewHolderForAdapterPosition(1);
        assertEquals(View.INVISIBLE, last.itemView.findViewById(R.id.v_timeline_bottom).getVisibility());
        // The last row's holder, recycled for the first row, shows its line below again.
        rv.getAdapter().bindViewHolder(last, 0);
        // Binding position 0 must set the line below back to VISIBLE, or a recycled holder would
        // keep the hidden line.
        assertEquals(View.VISIBLE, last.itemView.findViewById(R.id.v_timeline_bottom).getVisibility());
    }

    @Test
    public void orderWithoutRefundKeepsThePlaceholders() {
        RefundDetailActivity a = open("2024050110200001");
        // The loading dialog still ends when there is no refund, and the fields keep their
        // placeholder text.
        assertNull(dialog(a, LoadingDialog.class));
        assertEquals("--", text(a, R.id.tv_refund_amount));
        assertEquals("--", text(a, R.id.tv_refund_number));
    }
}
