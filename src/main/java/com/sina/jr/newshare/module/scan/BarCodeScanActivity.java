/*
 * Runs a camera bar code and QR code scanner and hands the first non-empty decoded text back to
 * the caller. The ZXingView camera starts and begins spotting in onStart, stops in onStop and is
 * released in onDestroy, and this activity is its delegate for results and camera errors. A hit
 * vibrates for 200 ms, returns RESULT_OK with the text under the "SCAN_RESULT" extra and finishes.
 * A camera failure shows a toast and finishes with RESULT_CANCELED. Callers read the text with
 * getScanResult.
 */
package com.sina.jr.newshare.module.scan;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.ui.view.widget.JRToolbar;

/**
 * 条码扫描
 */
public class BarCodeScanActivity extends CommonBaseActivity implements QRCodeView.Delegate {
    private JRToolbar toolbar;

    private ZXingView zxingView;

    public static Intent newIntent(Context context) {
        return context == null ? null : new Intent(context, BarCodeScanActivity.class);
    }

    /**
     * Reads the same "SCAN_RESULT" key that buildResultIntent writes, so the two must stay in
     * step; data must not be null.
     */
    public static String getScanResult(Intent data) {
        return data.getStringExtra("SCAN_RESULT");
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // 打开相机出错
        if (ContextCompat.checkSelfPermission(activity, permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Shown when the camera permission is denied; any other open failure shows the generic
            // message below.
            ToastUtils.showToast(activity, "没有相机使用权限");
        } else {
            ToastUtils.showToast(activity, "打开相机出错");
        }

        // Returns no data, so the caller sees a cancelled scan.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // 如果识别错误，则继续扫描；
        if (!TextUtils.isEmpty(result)) {
            vibrate(200L);
            setResult(RESULT_OK, buildResultIntent(result));
            finish();
        } else {
            // An empty result restarts spotting, so scanning goes on without closing the screen.
            zxingView.startSpot();
        }
    }

    private void vibrate(long millis) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Skipped when no vibrator service is returned.
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        zxingView = findViewById(R.id.v_zxing);
    }

    private Intent buildResultIntent(String result) {
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result);
        return intent;
    }

    private void bindListeners() {
        toolbar.setLeftMenuOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back button takes the same path as the system back key; no result
                // is set, so the caller gets the default RESULT_CANCELED.
                onBackPressed();
            }
        });
        // Routes decode results and camera errors to this activity's callbacks.
        zxingView.setDelegate(this);
    }

    private void setToolbarColor() {
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_A0000000));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.app_activity_bar_code_scan, false);

        bindViews();
        bindListeners();
        setToolbarColor();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner before the activity itself is torn down.
        zxingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera runs only while the screen is visible: it starts here and stops in onStop, so
        // coming back to the screen restarts scanning with the frame shown.
        zxingView.startCamera();
        zxingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        zxingView.stopCamera();
    }
}
