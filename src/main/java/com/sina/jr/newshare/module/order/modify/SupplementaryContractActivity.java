/*
 * Lets the user attach contract photos and an NGCRM order number to an existing order, then
 * submits them. Photos come from the gallery or the camera, after runtime permission checks on
 * Android M and above. Each result is added to the grid, compressed and uploaded, and the image
 * value returned by the server is appended to uploadedImages. The complete button checks that the
 * number is filled and that at least one upload has succeeded, then sends the uploaded values as a
 * JSON array. On success the screen either opens order search or notifies the static listener and
 * finishes, depending on the fromSearch extra.
 */
package com.sina.jr.newshare.module.order.modify;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.common.model.MImageUploadResultModel;
import com.sina.jr.newshare.common.ui.adapter.PhotoPickerAdapter;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.network.jr.DataWrapper;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.PhotoSelectDialog;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.ui.view.widget.JREditText;
import com.sina.jr.newshare.lib.util.FileUtils;
import com.sina.jr.newshare.lib.util.ImageCompressor;
import com.sina.jr.newshare.module.order.query.OrderSearchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.OnCompressListener;

public class SupplementaryContractActivity extends CommonBaseActivity {
    private RecyclerView recyclerView;
    private TextView completeButton;
    private JREditText ngcrmOrderInput;

    private PhotoPickerAdapter imageAdapter;
    private View.OnClickListener addImageClickListener;
    private LoadingDialog loadingDialog;
    /**
     * Paths of the photos shown in the grid. The adapter is given this same list, and setPhotos is
     * called after each change.
     */
    private List<String> localImagePaths;
    /**
     * Server image values of completed uploads only, in the order the uploads finish; this list,
     * not the grid, decides whether submit is allowed.
     */
    private List<String> uploadedImages;
    /**
     * Set when the camera is launched and read back in onActivityResult, since the camera branch
     * there takes the path from this field rather than from the result intent.
     */
    private String cameraImagePath;
    private String orderNum;
    private boolean fromSearch;

    /**
     * Static, so it is shared by all instances and outlives each one. It is only called, when set,
     * on a successful submit that did not come from search.
     */
    private static SubmitListener listener;

    /**
     * Returns null for a null context. fromSearch decides what happens after a successful submit.
     */
    public static Intent createIntent(Context context, String orderNum, boolean fromSearch) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, SupplementaryContractActivity.class);
        intent.putExtra("ORDER_NUM", orderNum);
        intent.putExtra("FROM_SEARCH", fromSearch);
        return intent;
    }

    public static void setListener(SubmitListener responseListener) {
        listener = responseListener;
    }

    /**
     * The compressed file is written next to the source file. If compression fails, the photo
     * leaves the grid, since it is never uploaded and does not count toward submitting.
     */
    private void compressImage(String path) {
        ImageCompressor.compress(activity, path, new File(path).getParent(), new OnCompressListener() {
            @Override
            public void onSuccess(File file) {
                // The compressed file is what gets uploaded, not the original path that was added
                // to the grid.
                uploadImage(file.getPath());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Removes only the first matching entry, so if the same path was picked twice, one
                // copy stays in the grid.
                localImagePaths.remove(path);
                imageAdapter.setPhotos(localImagePaths);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * imagePaths is the JSON array string of uploaded image values built by the complete button.
     * The loading dialog is dismissed in both callbacks; on error nothing else is shown.
     */
    private void submitContract(String orderNum, String imagePaths, String ngcrmNo) {
        showLoading(getString(R.string.lib_loading));
        RequestApi.completeOrder(activity, simpleName, orderNum, imagePaths, ngcrmNo, new TypedCallback<DataWrapper>() {
            @Override
            public void onSuccess(DataWrapper data) {
                dismissLoading();
                ToastUtils.showToast(activity, "补录成功");
                // When opened from search, success starts the search screen without finishing this
                // activity or calling the listener. Otherwise the listener, if set, is told and
                // the screen closes.
                if (fromSearch) {
                    startActivity(OrderSearchActivity.newIntent(activity));
                } else {
                    if (listener != null) {
                        listener.onSubmitted();
                    }
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                dismissLoading();
            }
        });
    }

    private void initTitle() {
        setToolbarTitleRes(R.string.lib_supplementary_contract);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv);
        completeButton = findViewById(R.id.tv_complete_collection);
        ngcrmOrderInput = findViewById(R.id.jret_ngcrm);
    }

    /**
     * Each upload shows its own loading dialog and, on success, adds one entry to uploadedImages.
     * On failure only an error toast appears, so the photo stays in the grid without counting
     * toward submit.
     */
    private void uploadImage(final String path) {
        showLoading(getString(R.string.lib_uploading));

        RequestApi.uploadImage(activity, simpleName, path, false, new TypedCallback<MImageUploadResultModel>() {
            @Override
            public void onSuccess(MImageUploadResultModel model) {
                dismissLoading();
                uploadedImages.add(model.image);
                // path here is the compressed file handed over by compressImage.
                ImageCompressor.deleteFile(path);
            }

            @Override
            public void onError(int errorCode, String message) {
                dismissLoading();
                ToastUtils.showToast(activity, RequestParams.getErrorMessage(errorCode, message));
            }
        });
    }

    private void setupListeners() {
        // Built here and handed to the adapter in initImageList, which is why setupListeners must
        // run before it.
        addImageClickListener = new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                PhotoSelectDialog.showPhotoSelect(activity, createGalleryClickListener(), createCameraClickListener());
            }
        };

        completeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks run in order: the NGCRM number first, then at least one finished upload.
                // The request is sent only when both pass, and uploads still in progress are not
                // waited for.
                String ngcrmNo = ngcrmOrderInput.getText().toString();
                if (TextUtils.isEmpty(ngcrmNo)) {
                    ToastUtils.showToast(activity, "请填写NGCRM订单编号");
                } else if (uploadedImages.size() == 0) {
                    ToastUtils.showToast(activity, "请至少上传一张订单合约照片");
                } else {
                    submitContract(orderNum, JSON.toJSONString(uploadedImages), ngcrmNo);
                }
            }
        });
    }

    private void showLoading(String message) {
        loadingDialog = LoadingDialog.showLoading(activity, message);
    }

    private void initImageList() {
        localImagePaths = new ArrayList<>();
        uploadedImages = new ArrayList<>();

        // Three photos per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        imageAdapter = new PhotoPickerAdapter(activity, localImagePaths, addImageClickListener);
        recyclerView.setAdapter(imageAdapter);
    }

    private View.OnClickListener createGalleryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M, permissions are granted at install time, so the gallery opens
                // directly. On M and above, a missing storage permission triggers a request whose
                // result is handled under code 256 in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Navigator.openGallery(activity, 4096);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                256);
                    }
                } else {
                    Navigator.openGallery(activity, 4096);
                }
            }
        };
    }

    private View.OnClickListener createCameraClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Camera and storage must both be granted. If either is missing, both are
                    // requested together under code 512, and the camera path is recorded only once
                    // the camera actually opens.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        cameraImagePath = Navigator.openCamera(activity, 8192);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 512);
                    }
                } else {
                    cameraImagePath = Navigator.openCamera(activity, 8192);
                }
            }
        };
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void readIntentExtras() {
        orderNum = getIntent().getStringExtra("ORDER_NUM");
        fromSearch = getIntent().getBooleanExtra("FROM_SEARCH", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes here must match those passed to Navigator.openGallery and openCamera.
        // A cancelled pick or capture returns a result other than RESULT_OK and adds nothing.
        switch (requestCode) {
            case 4096:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result is converted to a file path, and an empty path is
                    // ignored.
                    String path = FileUtils.getPathFromUri(activity, data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        localImagePaths.add(path);
                        imageAdapter.setPhotos(localImagePaths);
                        compressImage(path);
                    }
                }
                break;
            case 8192:
                if (resultCode == Activity.RESULT_OK) {
                    if (!TextUtils.isEmpty(cameraImagePath)) {
                        localImagePaths.add(cameraImagePath);
                        imageAdapter.setPhotos(localImagePaths);
                        compressImage(cameraImagePath);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 256:
                // An interrupted request delivers empty results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Navigator.openGallery(activity, 4096);
                }
                break;
            case 512:
                // Both results must be present and granted, matching the two permissions requested
                // in order: camera, then storage.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    cameraImagePath = Navigator.openCamera(activity, 8192);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_supplementary_contract);

        // initViews must precede setupListeners, which attaches to completeButton. setupListeners
        // must precede initImageList so the adapter receives a non-null add-image listener.
        initTitle();
        initViews();
        setupListeners();
        initImageList();
        readIntentExtras();
    }

    /**
     * Callback run after a successful submit when the screen was not opened from search; set
     * through the static setListener.
     */
    public interface SubmitListener {
        void onSubmitted();
    }
}
