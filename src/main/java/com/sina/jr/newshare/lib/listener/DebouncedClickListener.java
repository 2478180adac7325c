/*
 * Click listener that runs onSingleClick and then disables the view for 500 ms, so repeat taps in
 * that window reach nothing. A delayed post on the view enables it again.
 */
package com.sina.jr.newshare.lib.listener;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(final View v) {

        onSingleClick(v);

        // The view is disabled after the callback returns, so if onSingleClick throws, the view is
        // never disabled.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);
    }
}
