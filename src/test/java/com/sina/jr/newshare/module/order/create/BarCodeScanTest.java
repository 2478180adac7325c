/*
 * Robolectric tests of the barcode scanner and of step 2's camera permissions. addBackCamera
 * registers a back camera with Robolectric's camera shadow. showFrame draws a Code 128 barcode
 * into an NV21 preview frame and feeds it through the camera's preview callback, and answer plays
 * back the system permission dialog's reply. The tests follow the scan icon to the scanner, a
 * decoded frame to a result handed back to step 2, the permission prompts that come first, and the
 * toasts and cancel when the camera can't open.
 */
package com.sina.jr.newshare.module.order.create;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.module.scan.BarCodeScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the IMEI's barcode read by the camera, back into step 2. */
public class BarCodeScanTest extends OrderFlowTestBase {

    /**
     * Called before launch in the tests that decode frames; the error test launches without it.
     */
    private static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Plays one preview frame of the camera: the barcode of text on grey, or grey only for null. */
    private static void showFrame(BarCodeScanActivity scan, String text) throws Exception {
        // The camera is read from the scanner view's private field, since the frame must match the
        // preview size that camera reports.
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.v_zxing), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane, so width ×
        // height × 3 / 2 bytes; 640 × 480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at one value, so a null text gives a plain frame with nothing to
        // decode.
        Arrays.fill(nv21, (byte) 180);
        if (text != null) {
            // The barcode takes three quarters of the width and a third of the height, and is
            // centred below.
            BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, size.width * 3 / 4, size.height / 3);
            int left = (size.width - bars.getWidth()) / 2, top = (size.height - bars.getHeight()) / 2;
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    // Only the luminance plane is written, one byte per pixel: 0 for a bar and 255
                    // for a space.
                    nv21[(top + y) * size.width + left + x] = bars.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        // The asserts that follow rely on the frame being handled before this call returns.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** J11: step 2's scan icon opens the scanner; the IMEI's barcode vibrates, closes it and fills the field. */
    @Test
    public void scannedImeiFillsStepTwo() throws Exception {
        CreateOrderICIActivity ici = stepTwo();
        ici.findViewById(R.id.iv_scan).performClick();
        Intent intent = nextStarted();
        assertEquals(BarCodeScanActivity.class.getName(), intent.getComponent().getClassName());
        // Added after the scan icon's intent is taken but before the scanner launches.
        addBackCamera();
        BarCodeScanActivity scan = launch(BarCodeScanActivity.class, intent);
        showFrame(scan, IMEI);
        assertTrue(scan.isFinishing());
        // A successful read must vibrate for 200 ms.
        assertEquals(200, shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ShadowActivity result = shadowOf(scan);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The scanner's result is handed to step 2 by hand, as the system would on return.
        shadowOf(ici).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        assertEquals(IMEI, text(ici, R.id.et_device_id));
    }

    /** Without the permissions the scan icon and the photo sheet's camera ask first, and open only once granted. */
    @Test
    public void cameraPermissionsAreAskedFirst() {
        CreateOrderICIActivity ici = stepTwo();
        // Both permissions are denied, so each entry point has to ask first.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ici.findViewById(R.id.iv_scan).performClick();
        Intent asked = nextStarted();
        // The scan icon asks for the camera permission only.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        answer(ici, asked, PackageManager.PERMISSION_DENIED);
        // After a denial nothing is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        ici.findViewById(R.id.iv_scan).performClick();
        answer(ici, nextStarted(), PackageManager.PERMISSION_GRANTED);
        assertEquals(BarCodeScanActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The photo sheet's camera asks for storage as well as the camera.
        asked = openPhotoSheet(ici, R.id.iv_id_card_hold, R.id.tv_camera);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        answer(ici, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
    }

    /** The system's permission dialog: the user's answers, handed back as the system hands them. */
    private void answer(Activity activity, Intent asked, int... results) {
        // Grants each permission whose answer is granted, then returns names and results in the
        // extras a permission request's result carries.
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        for (int i = 0; i < names.length; i++) {
            // results must have at least as many entries as names.
            if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(app()).grantPermissions(names[i]);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** A frame with nothing readable leaves the scanner open and reading the next frame. */
    @Test
    public void unreadableFrameKeepsScanning() throws Exception {
        addBackCamera();
        BarCodeScanActivity scan = launch(BarCodeScanActivity.class);
        showFrame(scan, null);
        assertFalse(scan.isFinishing());
        // A readable frame after an unreadable one is still decoded, which shows scanning went on.
        showFrame(scan, "356938035643809");
        assertTrue(scan.isFinishing());
        // getScanResult reads the decoded text back out of the result intent.
        assertEquals("356938035643809", BarCodeScanActivity.getScanResult(shadowOf(scan).getResultIntent()));
    }

    /** A camera that can't open toasts why (no permission, or the camera) and cancels. */
    @Test
    public void cameraErrorToastsAndCancels() {
        // No camera is added here, so opening it fails with the camera error toast.
        BarCodeScanActivity scan = launch(BarCodeScanActivity.class);
        assertEquals("打开相机出错", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        // With the permission denied, the toast names the missing permission instead.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        scan = launch(BarCodeScanActivity.class);
        assertEquals("没有相机使用权限", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }
}
