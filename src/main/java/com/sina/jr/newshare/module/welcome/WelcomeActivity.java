/*
 * Shows a splash screen while asking the server for the latest app version, then routes onward
 * after a fixed 1000 ms delay. A newer server version_code sends the user to the app-update
 * screen. Otherwise the user goes to the main screen when logged in or to login when not, and this
 * also covers request errors and a null response. The activity finishes itself after either route,
 * and it keeps the window full screen and immersive whenever it has focus.
 */
package com.sina.jr.newshare.module.welcome;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.lib.util.VersionUtils;
import com.sina.jr.newshare.lib.model.upgrade.MAppUpgradeModel;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;

/**
 * 欢迎页
 */
public class WelcomeActivity extends CommonBaseActivity {
    private ImageView logoView;

    private void findViews() {
        logoView = findViewById(R.id.iv_logo);
    }

    private void showUpgradeDialog(MAppUpgradeModel appUpgradeModel) {
        Navigator.openAppUpdate(activity, appUpgradeModel);
    }

    private void goNext(boolean needUpgrade, final MAppUpgradeModel appUpgradeModel) {
        // The delay is posted on the logo view, so it runs on the main thread and needs findViews
        // to have run first. It starts only after the response arrives, so the splash lasts the
        // request time plus 1000 ms.
        logoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (needUpgrade) {
                    showUpgradeDialog(appUpgradeModel);
                } else {
                    enterApp();
                }

                // Finishes after either route, so back does not return to the splash.
                finish();
            }
        }, 1000);
    }

    private void bindBackButton() {

    }

    private void checkUpgrade() {
        RequestApi.getAppVersion(this, simpleName, new TypedCallback<MAppUpgradeModel>() {
            @Override
            public void onError(int code, String message) {
                // A failed version check does not block startup; it is treated as no upgrade.
                goNext(false, null);
            }

            @Override
            public void onSuccess(MAppUpgradeModel data) {
                // Upgrades only when the server's code is strictly greater: a server code of 12
                // over an installed 11 upgrades, while equal codes enter the app.
                if (data != null && data.version_code > VersionUtils.getVersionCode(WelcomeActivity.this)) {
                    goNext(true, data);
                } else {
                    goNext(false, null);
                }
            }
        });
    }

    private void enterApp() {
        if (UserSession.isLoggedIn(activity)) {
            Navigator.openMain(activity);
        } else {
            Navigator.openLogin(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.app_activity_welcome, false);

        findViews();
        bindBackButton();

        checkUpgrade();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 设置全屏效果
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applied each time the window gains focus, so the full-screen state returns whenever
            // focus comes back; the KITKAT check matches IMMERSIVE_STICKY, which needs API 19.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
