/*
 * LinearLayout that zeroes the left, right and top insets in place before the default handling, so
 * only the bottom inset reaches its padding.
 */
package com.sina.jr.newshare.lib.ui.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class JRInsetsLinearLayout extends LinearLayout {

    public JRInsetsLinearLayout(Context context) {
        super(context);
    }

    public JRInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        insets.left = 0;
        insets.right = 0;
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }
}
