/*
 * Adds screen-opening helpers to BaseNavigator: each one builds the target screen's intent through
 * that screen's own factory method and starts it, and does nothing when the context or activity is
 * null. BaseResponseHandler relies on openLogin when it forces a logout.
 */
package com.sina.jr.newshare.common.helper;

import android.app.Activity;
import android.content.Context;

import com.sina.jr.newshare.lib.model.upgrade.MAppUpgradeModel;
import com.sina.jr.newshare.lib.util.BaseNavigator;
import com.sina.jr.newshare.module.app.AppUpdateActivity;
import com.sina.jr.newshare.module.login.LoginActivity;
import com.sina.jr.newshare.module.main.MainActivity;
import com.sina.jr.newshare.module.scan.BarCodeScanActivity;
import com.sina.jr.newshare.module.setting.SettingActivity;

public class Navigator extends BaseNavigator {

    public static void openSettings(Activity activity) {
        if (activity != null) activity.startActivity(SettingActivity.newIntent(activity));
    }

    /**
     * The scan screen's result comes back to this activity's onActivityResult under requestCode,
     * so the caller must check for the same code there.
     */
    public static void openBarCodeScan(Activity activity, int requestCode) {
        if (activity != null)
            activity.startActivityForResult(BarCodeScanActivity.newIntent(activity), requestCode);
    }

    public static void openLogin(Context context) {
        if (context != null) {
            context.startActivity(LoginActivity.createIntent(context));
        }
    }

    /**
     * Also does nothing when upgradeData is null, so the update screen never opens without data.
     */
    public static void openAppUpdate(Context context, MAppUpgradeModel upgradeData) {
        if (context != null && upgradeData != null) {
            context.startActivity(AppUpdateActivity.createIntent(context, upgradeData));
        }
    }

    public static void openMain(Context context) {
        if (context != null) context.startActivity(MainActivity.newIntent(context));
    }

}
