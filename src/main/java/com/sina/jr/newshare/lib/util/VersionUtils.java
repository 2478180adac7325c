/*
 * Reads the versionCode of the app's own installed package from PackageManager. It returns 0 when
 * the package info cannot be found.
 */
package com.sina.jr.newshare.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * 已安装的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {

        int versionCode = 0;

        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
