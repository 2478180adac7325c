/*
 * Pull-up footer for SpringView that shows a text label and, while loading, a progress bar in its
 * place. createView must run before the state and loading callbacks, because it finds the views
 * they update. The label switches between a release prompt and a default prompt, depending on
 * whether the pull has reached the load trigger.
 */
package com.sina.jr.newshare.lib.ui.view.widget.springview.defaults;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;

public class DefaultFooter extends SpringFooterBase {

    private TextView footerTitle;
    private ProgressBar progressBar;

    private Context context;

    /**
     * Drawable used as the progress bar's indeterminate animation; the one-argument constructor
     * uses anim_loading.
     */
    private int loadingDrawableRes;

    public DefaultFooter(Context context) {
        this(context, R.drawable.anim_loading);
    }

    public DefaultFooter(Context context, int loadingDrawableRes) {
        this.context = context;
        this.loadingDrawableRes = loadingDrawableRes;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns the container itself, so the lookups search the
        // whole container.
        View root = inflater.inflate(R.layout.jr_springview_default_footer,
                container, true);
        footerTitle = root.findViewById(R.id.default_footer_title);
        progressBar = root.findViewById(R.id.default_footer_progressbar);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context
                , loadingDrawableRes));
        return root;
    }

    @Override
    public void onStateChanged(View userData, boolean canTriggerLoadmore) {
        if (canTriggerLoadmore) {
            footerTitle.setText("松开载入更多");
        } else {
            footerTitle.setText("查看更多");
        }
    }

    @Override
    public void onPullOffset(View userData, int offsetY) {
    }

    @Override
    public void onPrepare(View userData) {
    }

    @Override
    public void showLoading() {
        // INVISIBLE keeps the label's space, so the footer's layout does not collapse while
        // loading.
        footerTitle.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void showIdle() {
        // The text is reset because the last onStateChanged may have left the release prompt
        // showing.
        footerTitle.setText("查看更多");
        footerTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
