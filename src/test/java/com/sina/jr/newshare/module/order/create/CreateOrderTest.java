/*
 * Robolectric tests of the two order-creation steps against the back-end. Step 1
 * (CreateOrderSCActivity) picks an activity, a contract and a device and passes them on as one
 * OrderModel extra. Step 2 (CreateOrderICIActivity) takes photos, customer details, an IMEI and a
 * pay method and creates the order. Each test reaches its step through OrderFlowTestBase and acts
 * through views, pickers and toasts. It then checks either the started intent's OrderModel or the
 * order the back-end stored, found by the orderId the pay dialog holds. Uploaded photos are
 * fetched back with fetch, and their QR text is read.
 */
package com.sina.jr.newshare.module.order.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.model.OrderModel;
import com.sina.jr.newshare.common.ui.pay.PayQrCodeDialog;
import com.sina.jr.newshare.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubs.backend.Images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 select contract and J9 customer info: the two steps of creating an order. */
public class CreateOrderTest extends OrderFlowTestBase {

    /** J8: from the home tab's button, the first activity's contract and a device go to step 2. */
    @Test
    public void selectContractOpensStepTwoWithTheOrder() {
        login();
        MainActivity main = launch(MainActivity.class);
        // The home tab's handle-order button starts step 1; stepOne launches that intent.
        main.findViewById(R.id.iv_handle_order).performClick();
        CreateOrderSCActivity sc = stepOne(main, nextStarted());
        RecyclerView rv = sc.findViewById(R.id.rv);
        assertEquals("存费送机", text(sc, R.id.tv_activity_name));
        assertEquals("畅享199元套餐", text(sc, R.id.tv_select_contract));
        // The first activity and its first contract are chosen on load; 199 × 12 = 2388.
        assertEquals("2388元（每期199元，共12期）", text(sc, R.id.tv_total_amount));

        // Position 0 is the first device; without a device, handle refuses.
        clickGoods(rv, 0);
        sc.findViewById(R.id.tv_handle_immediately).performClick();
        Intent intent = nextStarted();
        assertEquals(CreateOrderICIActivity.class.getName(), intent.getComponent().getClassName());
        // Everything the step chose travels in this single serializable extra.
        OrderModel order = (OrderModel) intent.getSerializableExtra("order_model");
        assertEquals("101", order.mid);
        assertEquals("1", order.merchant_id);
        assertEquals("1", order.activity);
        assertEquals("11", order.contract);
        assertEquals("101", order.device);
        assertEquals("手机A 64G", order.product_name);
        // A device that asks for no remark leaves device_name null.
        assertNull(order.device_name);
        // price, single and stages are the numbers in the total text: 2388 = 199 × 12.
        assertArrayEquals(new String[]{"2388", "199", "12"}, new String[]{order.price, order.single, order.stages});
    }

    /** The pickers: another contract restyles the total; another activity reloads its lists and drops the chosen contract and device. */
    @Test
    public void pickersChangeContractAndActivity() {
        CreateOrderSCActivity sc = stepOne();
        sc.findViewById(R.id.ll_select_contract).performClick();
        // pick returns the open picker's entries; choosing the second switches to the 299
        // contract.
        assertArrayEquals(new String[]{"畅享199元套餐", "畅享299元套餐"}, pick(1));
        TextView total = sc.findViewById(R.id.tv_total_amount);
        // 24 × 299 = 7176.
        assertEquals("7176元（每期299元，共24期）", total.getText().toString());
        Spanned styled = (Spanned) total.getText();
        ForegroundColorSpan span = styled.getSpans(0, 1, ForegroundColorSpan.class)[0];
        // The colour span runs from 0 to 4, covering only the amount 7176 before the unit.
        assertEquals(4, styled.getSpanEnd(span));
        RecyclerView rv = sc.findViewById(R.id.rv);
        View remark = sc.findViewById(R.id.ll_remark);
        clickGoods(rv, 5);
        // Position 5 is other goods, which adds position 6; choosing that one shows the remark
        // row.
        clickGoods(rv, 6);
        assertEquals(View.VISIBLE, remark.getVisibility());

        sc.findViewById(R.id.ll_activity_name).performClick();
        assertArrayEquals(new String[]{"存费送机", "购机送费", "新机预约"}, pick(1));
        // The new activity reloads the grid; settled plus the new count of 2 shows the reload
        // finished.
        waitUntil(() -> settled(sc) && rv.getAdapter().getItemCount() == 2);
        assertEquals("购机送费", text(sc, R.id.tv_activity_name));
        assertEquals("畅享99元套餐", text(sc, R.id.tv_select_contract));
        assertEquals("1188元（每期99元，共12期）", total.getText().toString());
        // The remark row hides because the chosen device was dropped.
        assertEquals(View.GONE, remark.getVisibility());
        sc.findViewById(R.id.tv_handle_immediately).performClick();
        // A contract is chosen but no device, so handle refuses and starts nothing.
        assertEquals("未选择赠机", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        clickGoods(rv, 0);
        sc.findViewById(R.id.tv_handle_immediately).performClick();
        OrderModel order = (OrderModel) nextStarted().getSerializableExtra("order_model");
        assertEquals("2", order.activity);
        assertEquals("201", order.device);

        // An activity with no contracts or devices yet empties the grid and leaves nothing chosen.
        sc.findViewById(R.id.ll_activity_name).performClick();
        // The third activity has no contracts or devices in the back-end data.
        pick(2);
        waitUntil(() -> settled(sc) && rv.getAdapter().getItemCount() == 0);
        assertEquals("--", text(sc, R.id.tv_select_contract));
        // Both the contract and the total fall back to --.
        assertEquals("--", total.getText().toString());
        sc.findViewById(R.id.tv_handle_immediately).performClick();
        assertEquals("未选择合约", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Five devices and "other goods", which shows all; only a type "1" device asks a remark, sent as device_name. */
    @Test
    public void deviceGridAndRemark() {
        CreateOrderSCActivity sc = stepOne();
        RecyclerView rv = sc.findViewById(R.id.rv);
        // Five devices plus the other-goods entry.
        assertEquals(6, rv.getAdapter().getItemCount());
        sc.findViewById(R.id.tv_handle_immediately).performClick();
        assertEquals("未选择赠机", ShadowToast.getTextOfLatestToast());

        clickGoods(rv, 5);
        // Choosing other goods adds a seventh entry.
        assertEquals(7, rv.getAdapter().getItemCount());
        View remark = sc.findViewById(R.id.ll_remark);
        clickGoods(rv, 6);
        assertEquals(View.VISIBLE, remark.getVisibility());
        clickGoods(rv, 1);
        // Choosing a device that needs no remark hides the row again.
        assertEquals(View.GONE, remark.getVisibility());
        clickGoods(rv, 6);
        // Choosing position 6 again marks it with its select tag.
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.iv_select_tag).getVisibility());
        type(sc, R.id.et_remark, "旧机换新");
        sc.findViewById(R.id.tv_handle_immediately).performClick();
        OrderModel order = (OrderModel) nextStarted().getSerializableExtra("order_model");
        assertEquals("102", order.device);
        assertEquals("其他机型", order.product_name);
        // The typed remark is sent as device_name next to the device's own product name.
        assertEquals("旧机换新", order.device_name);
    }

    /** With the back-end unreachable the lists fail with a toast and "handle" reports the missing activity. */
    @Test
    public void unreachableBackEndLeavesNothingChosen() {
        login();
        // Every request in the block goes to an unreachable base URL, so the list requests fail.
        withBaseUrl("http://127.0.0.1:1/", () -> {
            CreateOrderSCActivity sc = launch(CreateOrderSCActivity.class);
            // The first toast shows that a list request has failed.
            waitUntil(() -> ShadowToast.shownToastCount() > 0);
            sc.findViewById(R.id.tv_handle_immediately).performClick();
            // With no activity loaded, handle's first check reports the missing activity.
            assertEquals("未选择活动", ShadowToast.getTextOfLatestToast());
            assertEquals("--", text(sc, R.id.tv_activity_name));
        });
    }

    /** J9: photos, recognised name and number, customer code, IMEI and pay method create the order. */
    @Test
    public void customerInfoCreatesTheOrder() throws Exception {
        CreateOrderICIActivity ici = stepTwo();
        fillCustomer(ici);
        // fillCustomer fills every input; the name and ID number are read back from the views to
        // check the recognised values.
        assertEquals("王小明", text(ici, R.id.et_name));
        assertEquals("110101199001011234", text(ici, R.id.et_id_card));
        ici.findViewById(R.id.tv_to_pay).performClick();
        // pick(0) is the QR-code payment, stored as channel 1.
        assertArrayEquals(new String[]{"扫码付款", "分期付款"}, pick(0));
        // The pay dialog appears once the order is created; its orderId is the key for the
        // back-end lookup.
        waitUntil(() -> fragment(ici, PayQrCodeDialog.class) != null && settled(ici));

        String orderNum = ReflectionHelpers.getField(fragment(ici, PayQrCodeDialog.class), "orderId");
        Map<String, Object> order = backend.order(orderNum);
        assertEquals(0, order.get("status"));
        assertEquals("11", order.get("contract"));
        assertEquals("101", order.get("device"));
        assertEquals(1, order.get("channel"));
        assertEquals(CUSTOMER, order.get("telphone"));
        assertEquals("王小明", order.get("name"));
        assertEquals("110101199001011234", order.get("card_num"));
        assertEquals(IMEI, order.get("imei"));
        // Each stored path is fetched back and its QR text read, which proves each photo went into
        // the right field.
        assertEquals(ID_TEXT, Images.readQr(fetch((String) order.get("idcard_main"))));
        assertEquals("back", Images.readQr(fetch((String) order.get("idcard_negative"))));
        assertEquals("hold", Images.readQr(fetch((String) order.get("idcard_hand"))));
    }

    /** A photo over 100 KB is compressed to a smaller JPEG, which is shown and uploaded. */
    @Test
    public void largePhotoIsCompressedShownAndUploaded() throws Exception {
        CreateOrderICIActivity ici = stepTwo();
        // 1400 × 1000 random pixels keep the PNG from compressing, so the file is far over 100 KB.
        BufferedImage big = new BufferedImage(1400, 1000, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same image on every run.
        Random random = new Random(7);
        for (int y = 0; y < big.getHeight(); y++) {
            for (int x = 0; x < big.getWidth(); x++) big.setRGB(x, y, random.nextInt());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(big, "png", png);
        pickPhoto(ici, R.id.iv_id_card_hold, png.toByteArray());
        waitUploaded(ici, R.id.iv_id_card_hold_delete);
        Bitmap shown = ((BitmapDrawable) ((ImageView) ici.findViewById(R.id.iv_id_card_hold)).getDrawable()).getBitmap();
        byte[] stored = fetch(ReflectionHelpers.getField(ici, "handheldImage"));
        // FF D8 is the JPEG start-of-image marker, so the upload was re-encoded as JPEG.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(stored));
        // The 1400-pixel width must come down to 1280 or less.
        assertTrue(sent.getWidth() <= 1280);
        // The shown bitmap has the uploaded size, so the preview is the compressed image.
        assertEquals(sent.getWidth(), shown.getWidth());
        assertEquals(sent.getHeight(), shown.getHeight());
    }

    /** The code button works only for 11 digits, sends a "custom" code and counts down 60 s. */
    @Test
    public void verifyCodeButtonCountsDown() {
        CreateOrderICIActivity ici = stepTwo();
        TextView button = ici.findViewById(R.id.tv_get_verify_code);
        // Not clickable before a phone number is typed, nor with the 10 digits below.
        assertFalse(button.isClickable());
        type(ici, R.id.et_phone, "1391234567");
        assertFalse(button.isClickable());
        type(ici, R.id.et_phone, "13911112222");
        assertTrue(button.isClickable());
        button.performClick();
        waitUntil(() -> settled(ici));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The seconds left are parsed rather than assumed, since time passed while the request
        // settled.
        int left = Integer.parseInt(button.getText().toString().replace("秒后重新获取", ""));
        advance(1000);
        assertEquals((left - 1) + "秒后重新获取", button.getText().toString());
        assertFalse(button.isClickable());
        // Changing the phone number during the countdown does not make the button clickable.
        type(ici, R.id.et_phone, "13911113333");
        assertFalse(button.isClickable());
        // After 60 more seconds the countdown is over whatever it started from.
        advance(60000);
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }

    /** "Pay" names the first missing input in order; delete empties a slot; a refused code shows its message; channel 2 asks the stages. */
    @Test
    public void payChecksInputsInOrderThenAsksStages() throws Exception {
        CreateOrderICIActivity ici = stepTwo();
        View pay = ici.findViewById(R.id.tv_to_pay);
        pay.performClick();
        assertEquals("未上传身份证人像照片", ShadowToast.getTextOfLatestToast());
        fillCustomer(ici);
        // Fields are listed in the order pay checks them; each is blanked with a space, so a space
        // counts as empty.
        int[] fields = {R.id.et_name, R.id.et_id_card, R.id.et_phone, R.id.et_verify_code, R.id.et_device_id};
        String[] missing = {"未填写身份证姓名", "未填写身份证号", "未填写客户手机号", "未填写验证码", "未填写设备号"};
        String[] kept = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            kept[i] = text(ici, fields[i]);
            type(ici, fields[i], " ");
        }
        // Restoring one field at a time moves pay on to the next missing input, so each toast
        // names the field of that round.
        for (int i = 0; i < fields.length; i++) {
            pay.performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            type(ici, fields[i], kept[i]);
        }

        ImageView back = ici.findViewById(R.id.iv_id_card_back);
        ici.findViewById(R.id.iv_id_card_back_delete).performClick();
        assertEquals(View.GONE, ici.findViewById(R.id.iv_id_card_back_delete).getVisibility());
        // Deleting the photo puts the camera placeholder back.
        assertEquals(R.drawable.ic_camera, shadowOf(back.getDrawable()).getCreatedFromResId());
        pay.performClick();
        assertEquals("未上传身份证国徽照片", ShadowToast.getTextOfLatestToast());
        // An interrupted permission request delivers empty results: nothing opens.
        ici.onRequestPermissionsResult(256, new String[0], new int[0]);
        ici.onRequestPermissionsResult(512, new String[0], new int[0]);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Picking the back photo again fills the slot for the rest of the test.
        pickPhoto(ici, R.id.iv_id_card_back, Images.qrPng("back", 200));
        waitUploaded(ici, R.id.iv_id_card_back_delete);

        // The ternary guarantees a code that differs from the kept one.
        type(ici, R.id.et_verify_code, "000000".equals(kept[3]) ? "111111" : "000000");
        pay.performClick();
        pick(0);
        waitUntil(() -> settled(ici));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code creates no order, so no pay dialog opens.
        assertNull(fragment(ici, PayQrCodeDialog.class));

        type(ici, R.id.et_verify_code, kept[3]);
        pay.performClick();
        // pick(1) is the instalment payment, which opens a second picker for the stages.
        pick(1);
        // pick(2) chooses the third entry, 12 stages, which the back-end stores as pay_stages.
        assertArrayEquals(new String[]{"3期", "6期", "12期"}, pick(2));
        waitUntil(() -> fragment(ici, PayQrCodeDialog.class) != null && settled(ici));
        Map<String, Object> order = backend.order(
                ReflectionHelpers.getField(fragment(ici, PayQrCodeDialog.class), "orderId"));
        assertEquals(2, order.get("channel"));
        assertEquals(12, order.get("pay_stages"));
    }

    /**
     * Reads a stored file by its path under the back-end's share URL.
     */
    static byte[] fetch(String sharePath) throws Exception {
        try (java.io.InputStream in = new URL(backend.shareUrl() + sharePath).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream, or 0.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
