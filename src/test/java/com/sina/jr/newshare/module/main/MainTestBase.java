/*
 * Shared helpers for tests of Main's Orders tab and of order search. They log in, create or count
 * orders through the back-end API, open the tab and drive its list with synthetic touches. Every
 * list helper takes a screen's root view and looks up the RecyclerView rv and the pull container
 * sv inside it, so the same helpers serve the tab's fragment and the search screen. A test usually
 * calls openOrdersTab, then pages with pullUp, loadAll and waitForCount, and reads cards with
 * card, text and number. Twenty is taken as the page size throughout.
 */
package com.sina.jr.newshare.module.main;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.AppTestBase;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.factory.MainTabs;
import com.sina.jr.newshare.common.model.MOrderListModel;
import com.sina.jr.newshare.lib.util.UserSession;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Main and its Orders tab: orders made through the stand-in, the list gestures and cards (tab and search). */
public abstract class MainTestBase extends AppTestBase {

    /**
     * Set by openOrdersTab; clickTab and tabFragment read it, so Main must be launched first.
     */
    protected MainActivity main;

    /** Clicks the tab at that position, as a finger would. */
    protected void clickTab(int position) {
        TabLayout tabs = main.findViewById(R.id.tl);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        advance(100);
    }

    /** The fragment of the tab at that position, found by its tag; null before the tab was first shown. */
    protected Fragment tabFragment(int position) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(MainTabs.tabTitles[position]));
    }

    /** Logs in, opens Main and clicks the Orders tab; returns the tab's view once the first page shows. */
    protected View openOrdersTab() {
        login();
        // Counted before launch, so the wait below knows whether the first page is full or holds
        // the whole total.
        int total = total("");
        main = launch(MainActivity.class);
        clickTab(1);
        View root = tabFragment(1).getView();
        // Example: with 7 orders this waits for 7 cards, with 35 orders for 20.
        waitForCount(root, Math.min(20, total));
        return root;
    }

    /** How many orders the employee has, by customer phone ("" for all). */
    protected int total(String phone) {
        // Only total_count of the reply is used, so a small request is enough.
        MOrderListModel model = call(cb -> RequestApi.getOrderList(app(), "test", UserSession.getId(app()),
                phone, "", "1", "1", cb));
        return model.total_count;
    }

    /** Makes sure the employee has more than one page (20) of orders; returns the total. */
    protected int moreThanOnePage() {
        int total = total("");
        // Each created order adds exactly one, so the total is counted locally instead of fetched
        // again; with 3 orders this creates 18 and returns 21.
        while (total <= 20) {
            createOrder("13911110000", "分页", "1", "");
            total++;
        }
        return total;
    }

    /** A finger on the view from the first y to the last; returns the scroll shown before it is lifted. */
    private static int drag(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        int scroll = 0;
        for (int i = 0; i < ys.length; i++) {
            // The first y is the down, the last the up, and every y between is a move, so a full
            // gesture needs at least two ys.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (action == MotionEvent.ACTION_UP) {
                // Scroll is read before the up is dispatched, while the header or footer is still
                // pulled out.
                scroll = view.getScrollY();
            }
            // All events share the down time t, which ties them into one gesture; they are 10 ms
            // apart at x 50.
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, action, 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        return scroll;
    }

    /** Pulls the list down from its top. */
    protected static void pullDown(View root) {
        RecyclerView rv = root.findViewById(R.id.rv);
        rv.scrollToPosition(0);
        advance(100);
        // A negative scroll means the container moved above its top and the header shows; the
        // repeated 600 holds the finger still before lifting.
        assertTrue("the header shows", drag(root.findViewById(R.id.sv), 100, 120, 600, 600) < 0);
    }

    /** Pulls the list up from its end; returns whether the footer showed. */
    protected static boolean pullUp(View root) {
        RecyclerView rv = root.findViewById(R.id.rv);
        // The list is scrolled to its last item first, so the drag moves the container instead of
        // scrolling the list.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        advance(100);
        // A positive scroll means the footer showed below the end.
        return drag(root.findViewById(R.id.sv), 300, 280, -300, -300) > 0;
    }

    /** Pulls up once while the back-end can't be reached, and waits until the screen's request has failed. */
    protected static void pullUpFailing(FragmentActivity screen, View root) {
        // Only requests made inside the block go to the unreachable base URL.
        withBaseUrl("http://127.0.0.1:1/", () -> {
            int before = count(root);
            assertTrue(pullUp(root));
            // The count must stay unchanged once the request has failed, so a failed page adds no
            // cards.
            waitUntil(() -> settled(screen));
            assertEquals(before, count(root));
        });
    }

    protected static int count(View root) {
        return ((RecyclerView) root.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    /** Waits until the list holds that many cards. */
    protected static void waitForCount(View root, int count) {
        waitUntil(() -> count(root) == count);
    }

    /** Pulls up page after page until the whole total shows, then checks the footer is off. */
    protected static void loadAll(View root, int total) {
        // Each pull-up must add one page: 45 orders go 20, 40, 45.
        while (count(root) < total) {
            int before = count(root);
            assertTrue("the footer shows while more are left", pullUp(root));
            waitForCount(root, Math.min(total, before + 20));
        }
        assertEquals(total, count(root));
        assertFalse("no footer once all are shown", pullUp(root));
    }

    /** The card at that position, laid out. */
    protected static View card(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.rv);
        // The list is scrolled first because findViewHolderForAdapterPosition finds only positions
        // that are laid out.
        rv.scrollToPosition(position);
        advance(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The order number a card shows. */
    protected String number(View card) {
        // Formatting the label with an empty number gives its prefix, which is stripped to leave
        // the bare number.
        return text(card, R.id.tv_order_number).replace(app().getString(R.string.lib_order_number_, ""), "");
    }
}
