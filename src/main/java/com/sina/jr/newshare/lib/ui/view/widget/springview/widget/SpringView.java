/*
 * Lets the user pull a single content view past its top to show a header, which starts a refresh,
 * or past its end to show a footer, which starts a load. startDrag decides whether a move becomes
 * a pull. pull scrolls this view by a damped distance and reports the offset and each trigger
 * crossing to the active SpringViewListener. release then either parks the view at the trigger
 * distance in a loading state or springs it back. The pullHeader flag chooses the listener, view
 * and holder that every step uses. loading blocks new pulls until finishRefresh is called.
 */
package com.sina.jr.newshare.lib.ui.view.widget.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container around one content view. The header sits above the content and the
 * footer below it, both off-screen until a pull scrolls this view to show them.
 */
public class SpringView extends ViewGroup {

    // A pull moves the content by half the finger's distance.
    private static final float DAMPING = 0.5f;

    /**
     * The first child present when inflation finishes. The header and footer holders are added
     * later, so they never take index 0.
     */
    private View contentView;
    /**
     * Holder that setHeader adds as a child. It is laid out just above the top edge, so it shows
     * only when this view scrolls to a negative y.
     */
    private FrameLayout headerLayout;
    private FrameLayout footerLayout;
    private View headerView;
    /**
     * The view returned by the footer's createView. The same view is passed back to every footer
     * callback.
     */
    private View footerView;
    private SpringViewListener header;
    private SpringViewListener footer;
    private OnSpringListener listener;
    /**
     * Lets callers turn off footer pulls without removing the footer.
     */
    private boolean enableFooter = true;

    /**
     * A move no larger than this distance never starts a pull.
     */
    private int touchSlop;
    // Used as the trigger distance when neither the spring nor its measured height gives one.
    private int fallbackDistance;
    /**
     * Y of the last ACTION_DOWN. The slop is measured from this point.
     */
    private float downY;
    /**
     * The point that pull offsets are measured from. startDrag sets it when a drag begins.
     */
    private float startY;
    /**
     * Once true, onInterceptTouchEvent returns true, so the rest of the gesture comes to
     * onTouchEvent instead of the children.
     */
    private boolean dragging;
    // True while the header is pulled or loading, false for the footer.
    private boolean pullHeader;
    /**
     * Holds the result of the previous move, so onStateChanged fires only when the offset crosses
     * the trigger, not on every move.
     */
    private boolean pastTrigger;
    /**
     * Set when a release passes the trigger and cleared by finishRefresh. While it is set,
     * startDrag refuses every pull.
     */
    private boolean loading;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels. For example, at density 2.0 this is 120 px.
        fallbackDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    public void setHeader(SpringViewListener header) {
        this.header = header;
        headerLayout = new FrameLayout(getContext());
        addView(headerLayout);
        // Only the holder is measured and laid out. createView receives the holder as its
        // container.
        headerView = header.createView(LayoutInflater.from(getContext()), headerLayout);
    }

    public void setFooter(SpringViewListener footer) {
        this.footer = footer;
        footerLayout = new FrameLayout(getContext());
        addView(footerLayout);
        footerView = footer.createView(LayoutInflater.from(getContext()), footerLayout);
    }

    public void setListener(OnSpringListener listener) {
        this.listener = listener;
    }

    public void setEnableFooter(boolean enableFooter) {
        this.enableFooter = enableFooter;
    }

    /**
     * Ends a refresh or a load: the loading header or footer goes idle and the content springs
     * back.
     */
    public void finishRefresh() {
        if (loading) {
            loading = false;
            // spring() still uses pullHeader, which names the side that started the load, so the
            // right spring goes idle.
            spring().showIdle();
        }
        // Returns the content to rest even when nothing was loading, for example after a pull
        // released under the trigger.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The content fills this view; the header and footer take the height they need.
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // UNSPECIFIED lets the header and footer report their natural height, which onLayout
            // and triggerDistance then read.
            child.measure(exactWidth, child == contentView
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        if (headerLayout != null) {
            // The header occupies y from minus its height to 0. For example, a 150 px header is
            // fully shown at scrollY -150.
            headerLayout.layout(0, -headerLayout.getMeasuredHeight(), width, 0);
        }
        if (footerLayout != null) {
            // The footer sits from the bottom edge to the bottom plus its height, so a positive
            // scrollY reveals it.
            footerLayout.layout(0, height, width, height + footerLayout.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point for every gesture, so the slop test in startDrag starts from the
        // right place.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            // The first move that startDrag accepts steals the gesture from the children.
            dragging = startDrag(ev.getY());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // This runs when no child took the down event, so the drag test is needed here as
                // well.
                if (!dragging) {
                    dragging = startDrag(ev.getY());
                }
                if (dragging) {
                    pull(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Applies the final position before deciding, so pastTrigger matches the point
                    // where the finger lifted.
                    pull(ev.getY());
                    release();
                }
                break;
        }
        return true;
    }

    /**
     * A pull starts once the finger has moved past the touch slop: down while the content is at its
     * top, or up while it is at its end and the footer is enabled.
     */
    private boolean startDrag(float y) {
        float dy = y - downY;
        // Refusing while loading keeps a parked header or footer from being dragged again.
        if (loading || Math.abs(dy) <= touchSlop) {
            return false;
        }
        // canScrollVertically(-1) returning false means the content is at its top. For example, a
        // list showing its first row lets a downward pull start.
        if (dy > 0 && header != null && !contentView.canScrollVertically(-1)) {
            pullHeader = true;
        } else if (dy < 0 && footer != null && enableFooter && !contentView.canScrollVertically(1)) {
            pullHeader = false;
        } else {
            return false;
        }
        // Counted from the slop's edge, so the distance past the slop is not lost.
        startY = downY + (dy > 0 ? touchSlop : -touchSlop);
        pastTrigger = false;
        // onPrepare is called once per pull, before any offset is reported.
        spring().onPrepare(springView());
        return true;
    }

    private void pull(float y) {
        // The offset is clamped at 0, so moving back past the start never scrolls the other way.
        // For example, with a header, startY 116 and y 316, the offset is 100 and the view scrolls
        // to -100.
        int offset = (int) (Math.max(0, pullHeader ? y - startY : startY - y) * DAMPING);
        scrollTo(0, pullHeader ? -offset : offset);
        spring().onPullOffset(springView(), offset);
        boolean past = offset >= triggerDistance();
        if (past != pastTrigger) {
            pastTrigger = past;
            // The flag tells whether the finger moves up: a header passes its trigger moving down,
            // a footer moving up.
            spring().onStateChanged(springView(), pullHeader ? !past : past);
        }
    }

    /**
     * Past the trigger the spring shows loading and stays shown until finishRefresh; under it the
     * content springs back.
     */
    private void release() {
        if (pastTrigger) {
            loading = true;
            // Parks the view exactly at the trigger distance, so the loading header or footer
            // stays in view until finishRefresh.
            scrollTo(0, pullHeader ? -triggerDistance() : triggerDistance());
            spring().showLoading();
            if (pullHeader) {
                listener.onRefresh();
            } else {
                listener.onLoadMore();
            }
        } else {
            scrollTo(0, 0);
        }
    }

    /**
     * The spring's own trigger distance, else its measured height, else 60dp.
     */
    private int triggerDistance() {
        // For example, a spring that returns 0 with an 80 px holder gives 80. If the holder also
        // measured 0, fallbackDistance is used.
        int distance = spring().getTriggerDistance();
        if (distance == 0) {
            distance = (pullHeader ? headerLayout : footerLayout).getMeasuredHeight();
        }
        return distance > 0 ? distance : fallbackDistance;
    }

    private SpringViewListener spring() {
        return pullHeader ? header : footer;
    }

    private View springView() {
        return pullHeader ? headerView : footerView;
    }

    /**
     * A header or footer: its view, and what it shows as a pull goes on.
     */
    public interface SpringViewListener {
        /**
         * container is the FrameLayout holder that SpringView adds and lays out.
         */
        View createView(LayoutInflater inflater, ViewGroup container);

        void onPrepare(View userData);

        /**
         * For a header, crossing the trigger downward passes false and dropping back under it
         * passes true. A footer gets the opposite values.
         */
        void onStateChanged(View userData, boolean flag);

        /**
         * offsetY is the damped distance in pixels and is never negative, for either side.
         */
        void onPullOffset(View userData, int offsetY);

        void showLoading();

        void showIdle();

        /**
         * Returning 0 makes SpringView use the holder's measured height instead.
         */
        int getTriggerDistance();

        int getHeaderHeight(View view);

        int getFooterHeight(View view);

        int getBottomOffset(View view);
    }

    /**
     * Called once for each release that passes the trigger. The pull stays parked until
     * finishRefresh is called.
     */
    public interface OnSpringListener {
        void onRefresh();

        void onLoadMore();
    }
}
