/*
 * Shared steps for the order-creation tests, which drive the two order screens the way a user
 * does. stepOne launches the first screen and waits for its goods grid to fill. stepTwo clicks the
 * first goods item and the handle button, then launches the intent that click started as the
 * second screen. The photo helpers open a slot's photo sheet, catch the intent it starts, write
 * the image bytes to a file and answer the intent as a camera or gallery would. fillCustomer
 * chains three uploads with the phone, code and device fields, and every step assumes the login
 * and the permissions granted before each test.
 */
package com.sina.jr.newshare.module.order.create;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sina.jr.newshare.AppTestBase;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.lib.ui.view.dialog.PhotoSelectDialog;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.backend.Images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The order screens' shared steps: step 1 and 2 reached as a user does, the camera and the gallery played. */
abstract class OrderFlowTestBase extends AppTestBase {

    /**
     * CUSTOMER is typed as the phone and also keys the verification-code lookup in fillCustomer.
     * ID_TEXT is the text encoded into the front ID photo's QR image.
     */
    static final String CUSTOMER = "13912345678";
    static final String IMEI = "861234567890123";
    static final String ID_TEXT = "王小明|110101199001011234|男|汉|19900101|北京市东城区";

    /**
     * Runs before every test, so both photo flows below start with camera and storage-write
     * permission already granted to the app.
     */
    @Before
    public void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * If the id is absent in that activity, findViewById gives null and setText throws
     * NullPointerException; a view that is not a TextView throws ClassCastException instead.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Chooses row index in the picker showing now and confirms; returns the picker's rows. */
    static String[] pick(int index) {
        // Works on the most recently shown dialog, so it must be called right after the action
        // that opens the picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The picker column and its confirm button are found by view tag, not by id.
        NumberPicker rows = root.findViewWithTag("options1");
        rows.setValue(index);
        root.findViewWithTag("submit").performClick();
        // The rows are read after the confirm click; for example, pick(0) confirms the first row
        // and returns every row's label.
        return rows.getDisplayedValues();
    }

    /** Clicks the grid's item at position, laying it out first. */
    static void clickGoods(RecyclerView rv, int position) {
        // Scrolling first makes the grid bind a holder for the position. Without it,
        // findViewHolderForAdapterPosition can return null for an item off screen, and the click
        // below would throw.
        rv.scrollToPosition(position);
        // Advancing 100 ms lets the scroll's layout pass run before the holder is looked up. The
        // second advance lets the click's work run.
        advance(100);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        advance(100);
    }

    /** Step 1 started by the intent the home tab's button starts (over Main, if given), with the first activity's lists loaded. */
    CreateOrderSCActivity stepOne(Activity main, Intent intent) {
        // Checks that the given intent targets step 1 before launching it, so a wrong button fails
        // here rather than later.
        assertEquals(CreateOrderSCActivity.class.getName(), intent.getComponent().getClassName());
        // main may be null, as stepOne() passes it.
        CreateOrderSCActivity sc = launchOver(main, CreateOrderSCActivity.class, intent);
        // Requires the screen to have settled and the goods grid to hold at least one item, so
        // callers can click position 0 at once.
        waitUntil(() -> settled(sc) && ((RecyclerView) sc.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        return sc;
    }

    /**
     * Logs in and builds the intent itself, for tests that do not start from the home tab.
     */
    CreateOrderSCActivity stepOne() {
        login();
        return stepOne(null, CreateOrderSCActivity.createIntent(app()));
    }

    /** Step 2 as step 1 opens it for the first device. */
    CreateOrderICIActivity stepTwo() {
        return stepTwo(stepOne());
    }

    CreateOrderICIActivity stepTwo(CreateOrderSCActivity sc) {
        // The first goods item is selected before the handle button is pressed. The intent that
        // button starts is taken with nextStarted and checked to target step 2.
        clickGoods((RecyclerView) sc.findViewById(R.id.rv), 0);
        sc.findViewById(R.id.tv_handle_immediately).performClick();
        Intent intent = nextStarted();
        assertEquals(CreateOrderICIActivity.class.getName(), intent.getComponent().getClassName());
        // Launched over step 1 so that both screens exist at once, which the payment test relies
        // on when it checks that both finish.
        CreateOrderICIActivity ici = launchOver(sc, CreateOrderICIActivity.class, intent);
        waitUntil(() -> settled(ici));
        return ici;
    }

    /** Opens a slot's photo sheet and taps its entry (R.id.tv_photo or R.id.tv_camera); returns the app started. */
    Intent openPhotoSheet(CreateOrderICIActivity ici, int slot, int entry) {
        // Clicking the slot shows a PhotoSelectDialog fragment; advance(10) gives the fragment
        // time to attach before it is looked up.
        ici.findViewById(slot).performClick();
        advance(10);
        PhotoSelectDialog sheet = fragment(ici, PhotoSelectDialog.class);
        assertNotNull(sheet);
        sheet.getView().findViewById(entry).performClick();
        // Returns the intent the entry started, not a result; the caller answers it with
        // receiveResult.
        return nextStarted();
    }

    /** The camera app: writes the photo to the address the app gave it and answers OK. */
    void takePhoto(CreateOrderICIActivity ici, int slot, byte[] photo) throws Exception {
        Intent camera = openPhotoSheet(ici, slot, R.id.tv_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app hands the camera a content uri in EXTRA_OUTPUT, and the test writes the photo
        // where that uri points.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider's "external" root is the external storage: the file the uri names.
        assertEquals("com.sina.jr.changxianghui.fileprovider", output.getAuthority());
        // Maps the uri to a file by cutting the leading "/external/" from its path and resolving
        // the rest under external storage, so this requires the path to start with that segment.
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        // The result carries no data intent: the camera answers with RESULT_OK only, and the app
        // must read the file it handed out.
        shadowOf(ici).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The gallery app: an image file it holds, picked and answered as its content uri. */
    void pickPhoto(CreateOrderICIActivity ici, int slot, byte[] photo) throws Exception {
        // mkdirs creates the public pictures directory if it is missing, so the write below does
        // not fail.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // nanoTime keeps the file names distinct when two gallery slots are filled in one test.
        File file = new File(dir, "gallery_" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        // inGallery gives the content uri under which the gallery knows the file, which is what a
        // pick result carries.
        Uri uri = inGallery(file);
        Intent gallery = openPhotoSheet(ici, slot, R.id.tv_photo);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Unlike the camera, the gallery answers with the picked uri in the result's data.
        shadowOf(ici).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Waits until the slot whose delete button is given shows its photo and the upload answered. */
    static void waitUploaded(CreateOrderICIActivity ici, int deleteButton) {
        // The delete button shows once the slot has its photo; settled is checked as well so the
        // upload's answer is also in.
        waitUntil(() -> ici.findViewById(deleteButton).getVisibility() == View.VISIBLE && settled(ici));
    }

    /** All of the customer's inputs: the three photos (the front one recognised), phone, code and IMEI. */
    void fillCustomer(CreateOrderICIActivity ici) throws Exception {
        // The front photo comes from the camera as a QR of ID_TEXT at 300 px, so it can be
        // recognised. The back and hold photos come from the gallery with other contents. Each
        // upload is awaited before the next slot opens, so the sheet found is the new one.
        takePhoto(ici, R.id.iv_id_card_fore, Images.qrPng(ID_TEXT, 300));
        waitUploaded(ici, R.id.iv_id_card_fore_delete);
        pickPhoto(ici, R.id.iv_id_card_back, Images.qrPng("back", 200));
        waitUploaded(ici, R.id.iv_id_card_back_delete);
        pickPhoto(ici, R.id.iv_id_card_hold, Images.qrPng("hold", 200));
        waitUploaded(ici, R.id.iv_id_card_hold_delete);
        type(ici, R.id.et_phone, CUSTOMER);
        // Requesting a code first gives the backend a code for CUSTOMER, which lastCode then reads
        // under the kind "custom".
        ici.findViewById(R.id.tv_get_verify_code).performClick();
        waitUntil(() -> settled(ici));
        type(ici, R.id.et_verify_code, backend.lastCode(CUSTOMER, "custom"));
        type(ici, R.id.et_device_id, IMEI);
    }
}
