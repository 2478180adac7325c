/*
 * Gives header listeners zero for the trigger distance, header height, footer height and bottom
 * offset, and leaves the view, state and loading callbacks to subclasses such as DefaultHeader.
 */
package com.sina.jr.newshare.lib.ui.view.widget.springview.defaults;

import android.view.View;

import com.sina.jr.newshare.lib.ui.view.widget.springview.widget.SpringView;

/**
 * Case: 提供默认实现
 */

public abstract class SpringHeaderBase implements SpringView.SpringViewListener {

    @Override
    public int getTriggerDistance() {
        return 0;
    }

    @Override
    public int getHeaderHeight(View view) {
        return 0;
    }

    @Override
    public int getFooterHeight(View view) {
        return 0;
    }

    @Override
    public int getBottomOffset(View view) {
        return 0;
    }

}
