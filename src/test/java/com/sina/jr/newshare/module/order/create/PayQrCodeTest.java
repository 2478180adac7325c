/*
 * Tests the payment QR dialog end to end. The first test reaches the dialog as a user does, from
 * the home tab through both order steps, and checks that finishing selects the Orders tab, closes
 * both steps and lists the new order first. The second test opens the dialog directly on a bare
 * activity for an order made in the backend. It then checks recreation, the raise-limit view,
 * rebuild after payment and close. Shown codes are decoded with ZXing, so the assertions compare
 * encoded text rather than pixels.
 */
package com.sina.jr.newshare.module.order.create;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.ui.pay.PayQrCodeDialog;
import com.sina.jr.newshare.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J10: the payment QR dialog. */
public class PayQrCodeTest extends OrderFlowTestBase {

    /** J10: the dialog after step 2 (over a stopped Main) shows the order's code; "finished" selects Orders, reloads it and closes both steps. */
    @Test
    public void finishedShowsTheNewOrderInTheOrdersTab() throws Exception {
        // The Orders tab is opened first and its list kept, so the final check watches that same
        // RecyclerView reload; it must already hold orders.
        login();
        MainActivity main = launch(MainActivity.class);
        main.selectTab(1);
        waitUntil(() -> settled(main) && main.findViewById(R.id.rv) != null);
        RecyclerView orders = main.findViewById(R.id.rv);
        assertTrue(orders.getAdapter().getItemCount() > 0);
        // Back on the home tab, whose button starts step 1; main is passed to stepOne so step 1
        // sits over it.
        main.selectTab(0);
        main.findViewById(R.id.iv_handle_order).performClick();
        CreateOrderSCActivity sc = stepOne(main, nextStarted());
        CreateOrderICIActivity ici = stepTwo(sc);
        fillCustomer(ici);
        ici.findViewById(R.id.tv_to_pay).performClick();
        // Confirms the first entry of the picker that the pay button opens.
        pick(0);
        waitUntil(() -> fragment(ici, PayQrCodeDialog.class) != null && settled(ici));
        PayQrCodeDialog dialog = fragment(ici, PayQrCodeDialog.class);
        // The order number is read from the dialog's private field, because the list row is
        // matched against it later.
        String orderNum = ReflectionHelpers.getField(dialog, "orderId");
        ImageView qr = dialog.getView().findViewById(R.id.iv_qrcode);
        waitUntil(() -> qr.getDrawable() != null);
        // Once the code is drawn, the progress bar must be GONE.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.pb).getVisibility());

        dialog.getView().findViewById(R.id.tv_finish_pay).performClick();
        // These checks run right after the click without waiting, so the tab switch and both
        // finish calls must happen inside the click handling.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tl)).getSelectedTabPosition());
        assertTrue(ici.isFinishing());
        assertTrue(sc.isFinishing());
        // Advancing inside the condition gives the list time to reload and lay out on each poll;
        // the row at position 0 must carry the new order number.
        waitUntil(() -> {
            advance(20);
            RecyclerView.ViewHolder first = orders.findViewHolderForAdapterPosition(0);
            return settled(main) && first != null && ((TextView) first.itemView.findViewById(R.id.tv_order_number))
                    .getText().toString().contains(orderNum);
        });
        assertTrue(orders.isShown());
        assertNull(fragment(ici, PayQrCodeDialog.class));
    }

    /** The order's code is shown; raise limit swaps in the device's own code and return swaps back; rebuild asks again (a paid order is refused); close dismisses. */
    @Test
    public void raiseLimitRebuildAndClose() throws Exception {
        login();
        // Creates an unpaid order directly in the backend, with no order screens involved.
        String orderNum = createOrder(CUSTOMER, null, "1", "");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PayQrCodeDialog.openPayDialog(controller.get(), orderNum, null);
        waitUntil(() -> shownCode(controller.get()) != null);
        // Turned (recreated), the screen's dialog shows the same order's code again.
        AppCompatActivity host = controller.recreate().get();
        waitUntil(() -> shownCode(host) != null);
        assertEquals(backend.paymentAddress(orderNum), readQr(shownCode(host)));
        View root = fragment(host, PayQrCodeDialog.class).getView();
        ImageView qr = root.findViewById(R.id.iv_qrcode);

        // Raise limit hides the pay-code section and shows the limit section with its own QR;
        // return restores the pay-code section.
        root.findViewById(R.id.tv_promote_limit).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.rl_pay_code).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_promote_limit).getVisibility());
        Bitmap limit = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.iv_promote_limit_qrcode)).getDrawable()).getBitmap();
        // The limit code decodes to an address with a fixed prefix rather than the order's payment
        // address.
        assertTrue(readQr(limit).startsWith("https://render.alipay.com/"));
        root.findViewById(R.id.tv_return).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_pay_code).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_promote_limit).getVisibility());

        // The order is paid before the rebuild, so the backend refuses the new request. The dialog
        // must then show the refusal toast and hide the progress bar, and assertSame checks that
        // the old drawable is kept.
        pay(orderNum);
        Object shown = qr.getDrawable();
        root.findViewById(R.id.tv_rebuild).performClick();
        // While the request is out, the code is INVISIBLE rather than GONE, so its space is kept.
        assertEquals(View.VISIBLE, root.findViewById(R.id.pb).getVisibility());
        assertEquals(View.INVISIBLE, qr.getVisibility());
        waitUntil(() -> "订单不是待支付状态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, root.findViewById(R.id.pb).getVisibility());
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertSame(shown, qr.getDrawable());

        root.findViewById(R.id.iv_close).performClick();
        // After close, fragment must find no PayQrCodeDialog on the host.
        waitUntil(() -> fragment(host, PayQrCodeDialog.class) == null);
    }

    /** The pay code the host's dialog shows, or null while there is none. */
    private static Bitmap shownCode(AppCompatActivity host) {
        PayQrCodeDialog dialog = fragment(host, PayQrCodeDialog.class);
        // Any link may still be missing while the dialog is created or restored, so dialog, view,
        // image and drawable are each checked for null in turn.
        ImageView qr = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.iv_qrcode);
        return qr == null || qr.getDrawable() == null ? null : ((BitmapDrawable) qr.getDrawable()).getBitmap();
    }

    /**
     * Copies every pixel as an ARGB int with row stride w into a luminance source, which
     * HybridBinarizer thresholds for QRCodeReader. decode throws when no code is found, which
     * fails the test.
     */
    private static String readQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
