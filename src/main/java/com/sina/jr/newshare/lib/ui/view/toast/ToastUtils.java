/*
 * Shows a centered toast built from the application context, and skips a null context or empty
 * text.
 */
package com.sina.jr.newshare.lib.ui.view.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Length picks the duration: a 5-character message stays short, and one of 10 or more
        // characters gets LENGTH_LONG.
        toast.setDuration(text.length() >= 10 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

}
