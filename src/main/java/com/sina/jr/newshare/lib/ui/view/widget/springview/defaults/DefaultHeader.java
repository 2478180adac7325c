/*
 * Pull-down header for SpringView with a title, a last-refresh time label, a flipping arrow and a
 * progress bar. Two rotate animations, built once, turn the arrow about its center between down
 * and up, and fillAfter holds the end pose. showLoading records the refresh time and swaps the
 * arrow for the progress bar. onPrepare later turns the elapsed time into a relative label.
 * createView must run first, because every callback writes to the views it finds.
 */
package com.sina.jr.newshare.lib.ui.view.widget.springview.defaults;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;

public class DefaultHeader extends SpringHeaderBase {
    /**
     * Milliseconds for each arrow flip.
     */
    private final int animDuration = 180;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private TextView titleText;
    private TextView timeText;
    private ImageView arrow;
    private ProgressBar progressBar;

    private long lastRefreshTime;

    private Context context;
    private int loadingDrawableRes;
    private int arrowDrawableRes;

    public DefaultHeader(Context context) {
        this(context, R.drawable.anim_loading, R.drawable.ic_arrow_down_grey);
    }

    public DefaultHeader(Context context, int loadingDrawableRes, int arrowDrawableRes) {
        this.context = context;
        this.loadingDrawableRes = loadingDrawableRes;
        this.arrowDrawableRes = arrowDrawableRes;
        flipUpAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(animDuration);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setDuration(animDuration);
        flipDownAnimation.setFillAfter(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View header = inflater.inflate(
                R.layout.jr_springview_default_header, container, true);
        titleText = header.findViewById(R.id.default_header_title);
        timeText = header.findViewById(R.id.default_header_time);
        arrow = header.findViewById(R.id.default_header_arrow);
        progressBar = header.findViewById(R.id.default_header_progressbar);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context
                , loadingDrawableRes));
        arrow.setImageResource(arrowDrawableRes);
        return header;
    }

    @Override
    public void onStateChanged(View userData, boolean movingUp) {
        // A false flag shows the release prompt and flips the arrow up. The arrow animates only
        // while visible, so nothing starts during loading, when it is hidden.
        if (!movingUp) {
            titleText.setText("松开刷新");
            if (arrow.getVisibility() == View.VISIBLE) {
                arrow.startAnimation(flipUpAnimation);
            }
        } else {
            titleText.setText("下拉刷新");
            if (arrow.getVisibility() == View.VISIBLE) {
                arrow.startAnimation(flipDownAnimation);
            }
        }
    }

    @Override
    public void onPullOffset(View userData, int offsetY) {
    }

    @Override
    public void showLoading() {
        // The time is stamped when loading starts, not when it ends.
        lastRefreshTime = System.currentTimeMillis();
        titleText.setText("正在刷新");
        arrow.setVisibility(View.INVISIBLE);
        // Clearing drops the held rotation, so the arrow points down again when showIdle shows it.
        arrow.clearAnimation();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showIdle() {
        // The title is left as it is, and onStateChanged sets it on the next pull.
        arrow.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPrepare(View userData) {
        // The first prepare only stamps the current time and leaves the time label as laid out.
        if (lastRefreshTime == 0) {
            lastRefreshTime = System.currentTimeMillis();
        } else {
            // Elapsed whole minutes: for example, 150,000 ms divided by 1000 and then by 60 gives
            // 2.
            int time = (int) ((System.currentTimeMillis() - lastRefreshTime) / 1000 / 60);
            // The checks run in order, and later ones overwrite earlier ones. 90 minutes gives 1
            // hour. 1500 minutes passes the hour check (25) and then the day check, ending at 1
            // day. Exactly 1440 stays at 24 hours, because the day test is strict.
            if (time < 60 && time >= 1) {
                timeText.setText(time + "分钟前");
            }
            if (time >= 60) {
                int hour = time / 60;
                timeText.setText(hour + "小时前");
            }
            if (time > 60 * 24) {
                int day = time / 1440;
                timeText.setText(day + "天前");
            }

            // Under one minute, the label shows the just-now text.
            if (time == 0) {
                timeText.setText("刚刚");
            }
        }
    }
}
