/*
 * Compound view with three image slots, indexed 0, 1 and 2, that lets the user pick a photo from
 * the gallery or the camera, then compresses, shows and uploads it. A tap stores the slot in
 * currentIndex and opens a chooser. The host activity must forward its activity results and
 * permission results to handleActivityResult and handlePermissionResult, which continue the flow.
 * Upload results and clears are reported to the registered UploadCallback with the slot index.
 * setActivity must be called before any tap.
 */
package com.sina.jr.newshare.common.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MImageUploadResultModel;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.PhotoSelectDialog;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.util.FileUtils;
import com.sina.jr.newshare.lib.util.ImageCompressor;

import java.io.File;

import top.zibin.luban.OnCompressListener;

public class PhotoItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Sent with the upload request as its tag.
     */
    private final String TAG = PhotoItemView.class.getSimpleName();

    private ImageView foreImage;
    private ImageView backImage;
    private ImageView holdImage;
    private ImageView foreDeleteButton;
    private ImageView backDeleteButton;
    private ImageView holdDeleteButton;

    private AppCompatActivity activity;
    private UploadCallback uploadCallback;
    private LoadingDialog loadingDialog;

    // 拍照返回的文件路径
    private String cameraPhotoPath;

    // 当前选择的图片索引0-正面，1-反面，2-手持
    private int currentIndex;
    private String foreImagePath;
    private String backImagePath;
    private String holdImagePath;

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_lay_id_card_item, this);
        foreImage = findViewById(R.id.iv_id_card_fore);
        backImage = findViewById(R.id.iv_id_card_back);
        holdImage = findViewById(R.id.iv_id_card_hold);
        foreDeleteButton = findViewById(R.id.iv_id_card_fore_delete);
        backDeleteButton = findViewById(R.id.iv_id_card_back_delete);
        holdDeleteButton = findViewById(R.id.iv_id_card_hold_delete);
    }

    private void bindListeners() {
        foreImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        holdImage.setOnClickListener(this);
        foreDeleteButton.setOnClickListener(this);
        backDeleteButton.setOnClickListener(this);
        holdDeleteButton.setOnClickListener(this);
    }

    /**
     * currentIndex is the only record of which slot the pending pick belongs to. Every later step,
     * from the activity result to the upload result, reads it instead of receiving the index as an
     * argument.
     */
    private void chooseImage(int index) {
        currentIndex = index;
        PhotoSelectDialog.showPhotoSelect(activity, createGalleryListener(), createCameraListener());
    }

    /**
     * Restores the camera placeholder, hides that slot's delete button, and then notifies the
     * callback. No request is made here.
     */
    private void clearImage(int index) {
        switch (index) {
            case 0:
                foreImage.setImageResource(R.drawable.ic_camera);
                foreDeleteButton.setVisibility(View.GONE);
                break;
            case 1:
                backImage.setImageResource(R.drawable.ic_camera);
                backDeleteButton.setVisibility(View.GONE);
                break;
            case 2:
                holdImage.setImageResource(R.drawable.ic_camera);
                holdDeleteButton.setVisibility(View.GONE);
                break;
        }
        if (uploadCallback != null) {
            uploadCallback.onImageCleared(index);
        }
    }

    private void showImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Decodes the compressed file at full size. If currentIndex matches none of the cases,
            // nothing is shown.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            switch (currentIndex) {
                case 0:
                    foreImage.setImageBitmap(bitmap);
                    foreDeleteButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    backImage.setImageBitmap(bitmap);
                    backDeleteButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holdImage.setImageBitmap(bitmap);
                    holdDeleteButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void setImagePath(String path) {
        switch (currentIndex) {
            case 0:
                foreImagePath = path;
                break;
            case 1:
                backImagePath = path;
                break;
            case 2:
                holdImagePath = path;
                break;
        }
    }

    /**
     * Request code 4096 ties the gallery result to handleActivityResult, and 256 ties the
     * permission request to handlePermissionResult. Below Android M, permissions are granted at
     * install time, so the gallery opens directly.
     */
    private OnClickListener createGalleryListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Navigator.openGallery(activity, 4096);
                    } else {
                        activity.requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                256);
                    }
                } else {
                    Navigator.openGallery(activity, 4096);
                }
            }
        };
    }

    /**
     * The camera needs both the CAMERA and the storage permission; if either is missing, both are
     * requested under code 512. The path returned by openCamera is kept because the 8192 branch of
     * handleActivityResult reads the photo from this saved path.
     */
    private OnClickListener createCameraListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                        cameraPhotoPath = Navigator.openCamera(activity,
                                8192);
                    } else {
                        activity.requestPermissions(new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                512);
                    }
                } else {
                    cameraPhotoPath = Navigator.openCamera(activity,
                            8192);
                }
            }
        };
    }

    private void compressImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            // The compressed output is written into the same directory as the source file.
            String outputPath = new File(path).getParent();
            ImageCompressor.compress(activity, path, outputPath, new OnCompressListener() {
                @Override
                public void onSuccess(File file) {
                    // Only the compressed file is shown and uploaded, never the original.
                    showImage(file.getPath());
                    uploadImage(file.getPath());
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onError(Throwable e) {
                    // A compression failure is only printed, so the slot keeps its previous image
                    // and the user sees no message.
                    e.printStackTrace();
                }
            });
        }
    }

    private void uploadImage(final String filePath) {
        showLoading();
        // The boolean argument is true only for slot 0.
        RequestApi.uploadImage(activity, TAG, filePath, currentIndex == 0,
                new TypedCallback<MImageUploadResultModel>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        dismissLoading();
                        ToastUtils.showToast(activity, RequestParams.getErrorMessage(errorCode,
                                msg));
                    }

                    @Override
                    public void onSuccess(MImageUploadResultModel data) {
                        dismissLoading();
                        if (uploadCallback != null) {
                            uploadCallback.onImageUploaded(currentIndex, data);
                        }
                        // The compressed copy is deleted only after a successful upload; after an
                        // error it stays on disk.
                        ImageCompressor.deleteFile(filePath);
                    }
                });
    }

    /**
     * Keeps the dialog so that dismissLoading can close it later.
     */
    private void showLoading() {
        loadingDialog = LoadingDialog.showLoading(activity,
                getContext().getString(R.string.lib_uploading));
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Null is ignored, so once an activity is set it cannot be cleared through this method.
     */
    public void setActivity(AppCompatActivity activity) {
        if (activity != null) {
            this.activity = activity;
        }
    }

    /**
     * Returns true for the two request codes it owns, whatever the result code, so the host can
     * stop dispatching. Any other code, or a call before setActivity, returns false. A cancelled
     * pick is consumed with no change.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (activity != null) {
            switch (requestCode) {
                case 4096:
                    if (resultCode == Activity.RESULT_OK) {
                        // The returned Uri is turned into a path with FileUtils, then stored and
                        // compressed in the same way as a camera photo.
                        String selectImagePath = FileUtils.getPathFromUri(activity, data.getData());
                        setImagePath(selectImagePath);
                        compressImage(selectImagePath);
                    }
                    handled = true;
                    break;
                case 8192:
                    if (resultCode == Activity.RESULT_OK) {
                        // Uses the path saved when the camera was launched; the result intent is
                        // not read here.
                        setImagePath(cameraPhotoPath);
                        compressImage(cameraPhotoPath);
                    }
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Repeats the pending gallery or camera action once permission is granted; a denial, or an
     * interrupted request with empty results, is consumed silently.
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        boolean handled = false;
        if (activity != null) {
            switch (requestCode) {
                case 256:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Navigator.openGallery(activity, 4096);
                    }
                    handled = true;
                    break;
                case 512:
                    // Both entries must be granted, in the order they were requested: CAMERA
                    // first, then storage.
                    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        cameraPhotoPath = Navigator.openCamera(activity,
                                8192);
                    }
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Throws on any tap before setActivity, including taps on the delete buttons.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null. Are you sure " +
                    "call setActivity(AppCompatActivity activity)?");
        }

        // Identity checks send each image to chooseImage and each delete button to clearImage with
        // the same slot index.
        if (v == foreImage) {
            // 正面照片
            chooseImage(0);
        } else if (v == backImage) {
            // 反面照片
            chooseImage(1);
        } else if (v == holdImage) {
            // 手持照片
            chooseImage(2);
        } else if (v == foreDeleteButton) {
            // 删除正面
            clearImage(0);
        } else if (v == backDeleteButton) {
            // 删除反面
            clearImage(1);
        } else if (v == holdDeleteButton) {
            // 删除手持
            clearImage(2);
        }
    }

    /**
     * Null is ignored, so an existing callback cannot be removed this way.
     */
    public void setOnImageUploadCallBack(UploadCallback callBack) {
        if (callBack != null) {
            uploadCallback = callBack;
        }
    }

    /**
     * Indices match currentIndex: 0, 1 and 2 are the three slots. onImageUploaded receives the
     * upload result for a slot, and onImageCleared fires when that slot's delete button is tapped.
     */
    public interface UploadCallback {
        void onImageUploaded(int index, MImageUploadResultModel data);

        void onImageCleared(int index);
    }

}
