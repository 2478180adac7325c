/*
 * Exercises the supplementary contract screen: photos come from the camera or an album picker,
 * each is uploaded, and completing sends the NGCRM number with the uploaded images to the backend.
 * open launches the screen over main and hooks fragment callbacks, so uploadsDone counts finished
 * upload dialogs, and tests poll that count. The test itself plays the camera, the album and the
 * permission prompt, using the started-intent queue and receiveResult. Checks cover the photo
 * grid's cell count, the toasts, where the screen goes next and what the backend saved.
 */
package com.sina.jr.newshare.module.order.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.PhotoSelectDialog;
import com.sina.jr.newshare.lib.util.FileUtils;
import com.sina.jr.newshare.module.order.modify.SupplementaryContractActivity;
import com.sina.jr.newshare.module.order.query.OrderSearchActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J17: contract photos from the camera or the album, uploaded, and submitted with the NGCRM number. */
public class SupplementaryContractTest extends DetailTestBase {

    /**
     * Updated from the fragment callbacks of one test's screen. JUnit creates a new instance for
     * each test, so the count always starts at zero.
     */
    private final AtomicInteger uploadsDone = new AtomicInteger();
    private String orderNum;

    @Before
    public void setUp() throws Exception {
        login();
        // Every test works on a new order, whose number feeds both the screen's intent and the
        // backend checks.
        orderNum = createOrder("1", "0", true);
    }

    /** The system's permission prompt, which the test answers itself. */
    private void permissionPrompt() {
        // The permission request is recorded as a started activity with this action. Consuming it
        // here keeps the next nextStarted call pointed at the camera or album intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
    }

    /** Opens the screen as the list does (over Main, once it is open). */
    private SupplementaryContractActivity open(boolean fromSearch) {
        Intent intent = SupplementaryContractActivity.createIntent(app(), orderNum, fromSearch);
        // Launched over main, so the list underneath can still be checked after this screen
        // finishes.
        SupplementaryContractActivity a = launchOver(main, SupplementaryContractActivity.class, intent);
        // Counts the "uploading" dialogs that have come and gone.
        final Set<Fragment> uploading = new HashSet<>();
        // The false flag limits the callbacks to fragments of this manager itself, not nested
        // ones.
        a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, android.os.Bundle state) {
                // Only loading dialogs whose message is the uploading text are tracked, so other
                // loading dialogs never change the count.
                if (f instanceof LoadingDialog && a.getString(R.string.lib_uploading)
                        .equals(((TextView) v.findViewById(R.id.tv_message)).getText().toString()))
                    uploading.add(f);
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                // remove is true only for a tracked dialog, so each upload counts once, at the
                // moment its fragment is destroyed.
                if (uploading.remove(f)) uploadsDone.incrementAndGet();
            }
        }, false);
        return a;
    }

    private static View cell(Activity a, int position, int id) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // A view holder exists only after the RecyclerView has laid out that position, so the
        // lookup waits for it.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int cells(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    /** Taps the add tile and then "album" or "camera" in the photo sheet. */
    private static void pick(SupplementaryContractActivity a, int entry) {
        // The add tile is always the last cell: with no photo the grid has one cell, and with one
        // photo it has two.
        click(cell(a, cells(a) - 1, R.id.iv_add));
        PhotoSelectDialog sheet = dialog(a, PhotoSelectDialog.class);
        assertNotNull(sheet);
        click(dialogView(sheet, entry));
        // Picking an entry must also close the sheet.
        assertNull(dialog(a, PhotoSelectDialog.class));
    }

    /** A photo of noise (too big to be sent as it is). */
    private static void writePhoto(OutputStream out) throws Exception {
        int[] pixels = new int[640 * 480];
        // The fixed seed makes the photo identical on every run. Random opaque colours leave PNG
        // little to compress, so the file stays large.
        Random random = new Random(7);
        // 0xFF000000 makes each pixel fully opaque, and nextInt(0xFFFFFF) supplies the RGB bits.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The camera app: writes the photo where the app asked and returns OK. */
    private void takePhoto(SupplementaryContractActivity a) throws Exception {
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file behind the provider's content://<authority>/external/<path> address.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stripping the prefix maps the address onto external storage. For example, an
        // EXTRA_OUTPUT path of /external/x.jpg is written to x.jpg in the external storage
        // directory.
        writePhoto(new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external/".length()))));
        // The result carries no data, so the photo reaches the screen only through the file
        // written above.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private void complete(SupplementaryContractActivity a, String ngcrm) {
        ((TextView) a.findViewById(R.id.jret_ngcrm)).setText(ngcrm);
        click(a.findViewById(R.id.tv_complete_collection));
    }

    @Test
    public void cameraPhotoIsUploadedAndSubmitted() throws Exception {
        // With both permissions granted up front, pick goes straight to the camera intent and no
        // prompt appears.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View orders = openOrdersTab();
        // Before submission, the first order card offers the supplementary entry. Later in this
        // test its label must become empty.
        assertEquals("补录合约", text(card(orders, 0), R.id.tv_order_status_btn));
        SupplementaryContractActivity a = open(false);
        pick(a, R.id.tv_camera);
        takePhoto(a);
        // Two cells: the new photo, then the add tile.
        assertEquals(2, cells(a));
        assertNotNull(((ImageView) cell(a, 0, R.id.iv_photo)).getDrawable());
        // An upload counts as finished once its dialog is destroyed, and completing waits for
        // that.
        waitUntil(() -> uploadsDone.get() == 1);

        complete(a, "NG0001");
        waitUntil(a::isFinishing);
        assertEquals("补录成功", toast());
        // The Orders tab under it reloaded: the order no longer asks for its contract.
        waitUntil(() -> orderNum.equals(number(card(orders, 0)))
                && "".equals(text(card(orders, 0), R.id.tv_order_status_btn)));
        assertEquals("NG0001", backend.order(orderNum).get("ngcrm"));
        // complement_img holds a JSON array string of paths, which are appended to shareUrl below.
        List<String> images = JSON.parseArray((String) backend.order(orderNum).get("complement_img"), String.class);
        assertEquals(1, images.size());
        // The uploaded file is the compressed JPEG, served under the share URL.
        byte[] head = new byte[2];
        new URL(backend.shareUrl() + images.get(0)).openStream().read(head);
        // JPEG data begins with the bytes FF D8, so the noisy PNG was re-encoded before it was
        // uploaded.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    @Test
    public void albumAsksForStorageThenSubmitsFromSearch() throws Exception {
        AtomicInteger listTold = new AtomicInteger();
        // Counts calls to the screen's static listener. The last assertion requires zero when the
        // screen is opened from search.
        SupplementaryContractActivity.setListener(listTold::incrementAndGet);
        File photo = new File(app().getCacheDir(), "album.png");
        writePhoto(new FileOutputStream(photo));
        Uri uri = inGallery(photo);
        // With fromSearch true, completing starts OrderSearchActivity.
        SupplementaryContractActivity a = open(true);
        pick(a, R.id.tv_photo);
        permissionPrompt();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test answers the prompt itself by calling the result callback directly. It grants
        // the permission first, so any later permission check also passes.
        a.onRequestPermissionsResult(256, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent album = nextStarted();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A picker answering a file-provider uri, which names no file path: nothing is added.
        Uri shared = FileUtils.getUriForFile(app(), new File(Environment.getExternalStorageDirectory(), "shared.png").getPath());
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(shared));
        assertEquals(1, cells(a));
        // A uri from the gallery is accepted and adds a photo cell ahead of the add tile.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(2, cells(a));
        waitUntil(() -> uploadsDone.get() == 1);

        complete(a, "NG0002");
        waitUntil(() -> "NG0002".equals(backend.order(orderNum).get("ngcrm")));
        waitUntil(() -> "补录成功".equals(toast()));
        // Completing from search opens the order search, and the listener is never told.
        assertEquals(OrderSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, listTold.get());
    }

    @Test
    public void cameraNeedsBothPermissionsAndDeleteRemovesThePhoto() throws Exception {
        SupplementaryContractActivity a = open(false);
        pick(a, R.id.tv_camera);
        permissionPrompt();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // One denied permission is enough to keep the camera from being started.
        a.onRequestPermissionsResult(512, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app()).getNextStartedActivity());

        shadowOf(app()).grantPermissions(asked);
        // The camera opens only after both permissions are granted and reported. takePhoto would
        // fail if no capture intent had been started.
        a.onRequestPermissionsResult(512, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        takePhoto(a);
        assertEquals(2, cells(a));
        // Deleting the only photo leaves the add tile alone at position 0.
        click(cell(a, 0, R.id.iv_delete));
        assertEquals(1, cells(a));
        assertNotNull(cell(a, 0, R.id.iv_add));
    }

    @Test
    public void completeNeedsTheNgcrmNumberAndAnUploadedPhoto() {
        SupplementaryContractActivity a = open(false);
        // The checks run in order: an empty number is reported before missing photos, and neither
        // case reaches the backend.
        complete(a, "");
        assertEquals("请填写NGCRM订单编号", toast());
        complete(a, "NG0003");
        assertEquals("请至少上传一张订单合约照片", toast());
        // ngcrm stays unset on the backend, and the screen stays open.
        assertNull(backend.order(orderNum).get("ngcrm"));
        assertFalse(a.isFinishing());
    }
}
