/*
 * Shows an upgrade prompt built from a MAppUpgradeModel carried in the launching intent, then
 * downloads and installs the new APK. onCreate runs its steps in a fixed order (parse the intent,
 * find views, attach listeners, bind data) because the listeners and bindData need both the model
 * and the views. Tapping upgrade checks the storage permission on API 23 and later and asks for it
 * if it is missing. onRequestPermissionsResult then resumes startDownload once the permission is
 * granted. SafeDownloader reports progress into the button label, and when the download is done
 * installApk hands the file to the system installer. The skip button leaves for the main or login
 * screen instead.
 */
package com.sina.jr.newshare.module.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.lib.model.upgrade.MAppUpgradeModel;
import com.sina.jr.newshare.lib.network.jr.DownloadListener;
import com.sina.jr.newshare.lib.network.jr.SafeDownloader;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;

import java.io.File;

/** App 升级页面 */
public class AppUpdateActivity extends CommonBaseActivity {

    /** 保存升级信息的key */
    private static String EXTRA_UPGRADE_MODEL = "UPGRADE_MODULE";
    /** 升级信息Model */
    private MAppUpgradeModel appUpgradeModel;
    /** 升级最新版本 */
    private TextView lastVersionText;
    /** 更新内容 */
    private TextView upgradeContentText;
    /** 立即升级 */
    private TextView upgradeNowButton;
    /** 下载进度 */
    private int downloadProgress;
    /**
     * Skip button; bindData hides it for a forced update.
     */
    private TextView denyUpgradeButton;

    /** 创建intent */
    public static Intent createIntent(Context context, MAppUpgradeModel appUpgradeModel) {
        // Returns null instead of an intent when either argument is missing, so callers must check
        // the result before starting the activity.
        if (context == null || appUpgradeModel == null) {
            return null;
        }
        Intent intent = new Intent(context, AppUpdateActivity.class);
        // The model travels as a Serializable extra under EXTRA_UPGRADE_MODEL, and parseIntent
        // reads it back with the same key.
        intent.putExtra(EXTRA_UPGRADE_MODEL, appUpgradeModel);
        return intent;
    }

    /** 解析intent */
    private void parseIntent() {
        // If the extra is absent, appUpgradeModel stays null, and both bindData and startDownload
        // then do nothing.
        appUpgradeModel = (MAppUpgradeModel) getIntent().getSerializableExtra(EXTRA_UPGRADE_MODEL);
    }

    /** 视图id获取 */
    private void findViews() {
        lastVersionText = findViewById(R.id.tv_last_version);
        upgradeContentText = findViewById(R.id.tv_upgrade_content);
        upgradeNowButton = findViewById(R.id.tv_upgrade_now);
        denyUpgradeButton = findViewById(R.id.tv_deny_upgrade_now);
    }

    /** 生成下载路径 */
    private String buildDownloadPath(String appAddress) {
        // Builds a path relative to the public Downloads folder. It takes the last URL segment,
        // drops any query string, and puts the result in a folder named after the package. For
        // example, a/b/app.apk?v=3 becomes <package>/app.apk. An address with no slash keeps its
        // whole text as the name, because lastIndexOf gives -1 and the substring starts at 0. An
        // empty address yields unknown.apk directly in Downloads.
        String path;
        if (TextUtils.isEmpty(appAddress)) {
            path = "unknown.apk";
        } else {
            // 截取url中最后的部分
            String fileName = appAddress.substring(appAddress.lastIndexOf("/") + 1);
            // 避免文件名后面的参数影响
            int queryIndex = fileName.indexOf("?");
            if (queryIndex >= 0) {
                fileName = fileName.substring(0, queryIndex);
            }
            path = this.getPackageName() + "/" + fileName;
        }
        return path;
    }

    /** 监听 */
    private void setListeners() {
        upgradeNowButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                // 如果版本大于Android 6.0(API 23)需要做判断
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runtime storage permission exists only from API 23; older versions hold it
                    // from install and download straight away. If the permission is not yet
                    // granted, the download resumes from the permission callback without a second
                    // tap.
                    if (hasStoragePermission()) {
                        startDownload();
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    startDownload();
                }
            }
        });
        // Skip never downloads; it only routes by login state and closes this screen.
        denyUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 暂不升级
                skipUpgrade();
            }
        });
    }

    /** 数据绑定 */
    private void bindData() {
        // With no model the views keep their layout defaults. Otherwise a release_type of 2 also
        // hides the skip button, so upgrading is the only way forward.
        if (appUpgradeModel != null) {
            // 最新版本
            String lastVersion = TextUtils.isEmpty(appUpgradeModel.version_name) ?
                    "--" : "v" + appUpgradeModel.version_name;
            // A missing name or description shows -- instead. The version name gets a v prefix, so
            // 2.1.0 shows as v2.1.0.
            lastVersionText.setText(lastVersion);

            // 升级内容
            String upgradeContent = TextUtils.isEmpty(appUpgradeModel.version_desc) ?
                    "--" : appUpgradeModel.version_desc;
            upgradeContentText.setText(upgradeContent);

            // 是否是强制更新
            denyUpgradeButton.setVisibility(
                    appUpgradeModel.release_type == 2 ? View.GONE : View.VISIBLE);
        }
    }

    /** 开始下载App */
    private void startDownload() {
        // Only a non-empty app_address starts anything; otherwise the tap is silently ignored.
        // Once started, the stored user is cleared before downloading, so the session is gone even
        // if the download later fails. The button stays unclickable until onError or completion
        // restores it.
        String appAddress = appUpgradeModel == null ? null : appUpgradeModel.app_address;
        // 地址不能为空
        if (!TextUtils.isEmpty(appAddress)) {
            // 更新前，先清空user信息
            UserSession.clearUser(this);
            // 下载中禁止重复点击
            upgradeNowButton.setClickable(false);
            // Resolves buildDownloadPath against the public Downloads directory, giving for
            // example Downloads/<package>/app.apk. This same final path is handed to installApk
            // when the download is done.
            final String path = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), buildDownloadPath(appAddress)).getPath();
            SafeDownloader.download(activity, appAddress, path, new DownloadListener() {

                @Override
                public void onError(int code, String msg) {
                    // Shows the mapped error text and re-enables the button for a retry; the user
                    // cleared earlier is not restored.
                    ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, msg));
                    // 恢复点击状态，以便重试
                    upgradeNowButton.setClickable(true);
                }

                @Override
                public void onProgress(long totalSize, long downloadSize, boolean done) {
                    // Percent as a truncated integer: 512 of 2048 bytes gives 0.25 * 100 = 25.
                    int progress = (int) ((downloadSize / (totalSize * 1.0f)) * 100);
                    // The label changes only when the percent rises above the highest value seen
                    // so far, so repeated or smaller values are ignored and the text never goes
                    // backwards.
                    if (downloadProgress < progress) {
                        downloadProgress = progress;
                        // 更新进度添加提示
                        upgradeNowButton.setText(getString(R.string.app_download_now, progress + "%"));
                    }
                    // On the done callback, the installer is launched on the same path the
                    // download wrote to, and the button becomes clickable again.
                    if (done) {
                        // 下载完成，则安装
                        installApk(path);
                        // 恢复点击状态
                        upgradeNowButton.setClickable(true);
                    }
                }
            });
        }
    }

    /** Android 6.0 权限检查 */
    private boolean hasStoragePermission() {
        // Checks only WRITE_EXTERNAL_STORAGE, which startDownload needs to write into the public
        // Downloads folder.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Android 6.0 申请权限 */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 4096 must match the check in onRequestPermissionsResult. The API guard
            // repeats the version check because requestPermissions exists only from API 23.
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 4096);
        }
    }

    /** 跳过升级流程 */
    private void skipUpgrade() {
        // Logged-in users go to the main screen and others to login; finish removes this screen
        // from the back stack either way.
        if (UserSession.isLoggedIn(activity)) {
            Navigator.openMain(activity);
        } else {
            Navigator.openLogin(activity);
        }
        finish();
    }

    /**
     * 安装apk
     */
    public void installApk(String path) {
        // An empty path does nothing.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24 a file Uri cannot be handed to another app, so a FileProvider content
            // Uri plus a read grant is given to the installer. Older versions pass the plain file
            // Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
                // This authority must equal the provider authority declared in the manifest, or
                // getUriForFile throws instead of returning a Uri.
                Uri uri = FileProvider.getUriForFile(this, "com.sina.jr.changxianghui.fileprovider", file);//在AndroidManifest中的android:authorities值
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 显示内容
        setContentLayout(R.layout.app_activity_app_upgrade, false);

        // 解析intent
        parseIntent();

        // 视图获取
        findViews();

        // 监听
        setListeners();

        // 数据绑定
        bindData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied every time the window regains focus, because the system can clear these flags
        // when bars are revealed. The flags hide the status and navigation bars and lay content
        // out behind them, only on API 19 and later where IMMERSIVE_STICKY exists.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 4096 is handled here; other codes go to the superclass. A denial or an
        // empty result, such as a cancelled dialog, leaves the screen unchanged so the user can
        // tap upgrade again.
        if (requestCode == 4096) {
            // 用户点击了接受权限，就开始下载吧
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
