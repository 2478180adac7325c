/*
 * Hides the soft keyboard for the window that holds the given view, by passing the view's window
 * token to the input method manager.
 */
package com.sina.jr.newshare.lib.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View editText) {

        if (editText != null && editText.getContext() != null) {

            InputMethodManager imm = (InputMethodManager)
                    editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // Flag 0 does not restrict hiding to implicitly shown keyboards. A view that is
                // not attached to a window has a null token.
                imm.hideSoftInputFromWindow(
                        editText.getWindowToken(),
                        0);
            }
        }
    }
}
