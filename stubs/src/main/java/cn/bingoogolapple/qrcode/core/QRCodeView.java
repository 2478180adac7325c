package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Stand-in for the BGAQRCode scanner view (not served by any registry here): opens the device's
 * camera (android.hardware.Camera, the back-facing one, else the first), shows its preview in a
 * SurfaceView and, while spotting, hands each preview frame (NV21, of the camera parameters'
 * preview size) to processData on the thread the frame arrives on. A result stops spotting and
 * goes to the delegate; a frame with nothing readable asks for the next frame.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    private Camera camera;
    private Delegate delegate;
    private SurfaceHolder surfaceHolder;
    private boolean previewing;
    private boolean spotting;
    private boolean showRect;
    private final Paint rectPaint = new Paint();

    /**
     * Reads none of the view's XML attributes beyond what FrameLayout takes, unlike the library's
     * QRCodeView, which styles its scan box from its qrcv_ attributes.
     */
    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                setPreviewDisplay();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
            }
        });
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @return the text read from an NV21 frame of the given size, or null when nothing is readable
     */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera; a device without one, or one that can't be opened, tells the delegate. */
    public void startCamera() {
        if (camera != null) return;
        int count = Camera.getNumberOfCameras();
        int cameraId = count > 0 ? 0 : -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            if (cameraId < 0) throw new RuntimeException("no camera");
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        setPreviewDisplay();
    }

    /** Starts the preview and reads frames until one holds a code. */
    public void startSpot() {
        if (camera == null) return;
        spotting = true;
        camera.setOneShotPreviewCallback(this);
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** As startSpot, and frames the scan area over the preview. */
    public void startSpotAndShowRect() {
        showRect = true;
        invalidate();
        startSpot();
    }

    public void stopCamera() {
        spotting = false;
        if (camera == null) return;
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewing = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (!spotting || camera == null || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        String result = data.length >= size.width * size.height
                ? processData(data, size.width, size.height) : null;
        if (result != null) {
            spotting = false;
            if (delegate != null) delegate.onScanQRCodeSuccess(result);
        } else if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void setPreviewDisplay() {
        if (camera == null || surfaceHolder == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showRect) {
            float side = Math.min(getWidth(), getHeight()) * 0.7F;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }

    public interface Delegate {

        void onScanQRCodeSuccess(String result);

        /**
         * This stub never calls it, while the library's QRCodeView calls it when the preview's
         * brightness turns dark or light.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
