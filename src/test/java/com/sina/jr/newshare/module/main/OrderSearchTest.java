/*
 * Robolectric tests of the order search screen, opened over Main the way the Orders tab opens it.
 * Each test opens search with openSearch, drives the field with searchFor and checks the list with
 * MainTestBase's helpers, which work here because the search window holds the same rv and sv ids.
 * They cover searching by phone and clearing, paging and a partial phone number, and how leaving a
 * search that received a new intent reloads the Orders tab.
 */
package com.sina.jr.newshare.module.main;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.module.order.detail.OrderDetailActivity;
import com.sina.jr.newshare.module.order.query.OrderSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: order search. */
public class OrderSearchTest extends MainTestBase {

    /**
     * Set by openSearch and read by searchFor; replaced each time search is opened.
     */
    private OrderSearchActivity search;

    /** Opens search as the Orders tab does (over Main, once it is open); returns its view once the first page shows. */
    private View openSearch() {
        int total = total("");
        Intent intent = OrderSearchActivity.newIntent(app());
        search = launchOver(main, OrderSearchActivity.class, intent);
        // The list lives in search's window, so its decor view is the root for the shared list
        // helpers.
        View root = search.getWindow().getDecorView();
        waitForCount(root, Math.min(20, total));
        return root;
    }

    /** Types the text into the search field and presses the keyboard's search key. */
    private void searchFor(String text) {
        EditText edit = search.findViewById(R.id.et_search);
        // Focus comes first, as when typing; onEditorAction then triggers the same handling as the
        // keyboard's search key.
        edit.requestFocus();
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchesByPhoneAndClears() {
        login();
        String orderNum = createOrder("13933330000", "吴搜索", "1", "");
        View root = openSearch();
        int all = count(root);

        searchFor("13933330000");
        // Waits for the single card to be the new order, not merely for a count of one.
        waitUntil(() -> count(root) == 1 && orderNum.equals(number(card(root, 0))));
        assertEquals("吴搜索", text(card(root, 0), R.id.tv_name));
        // A detail opened from search knows it, to reopen search when it closes.
        card(root, 0).findViewById(R.id.tv_check_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderNum, detail.getStringExtra("ORDER_NUM"));
        // FROM_SEARCH is true here, where the Orders tab sends false.
        assertTrue(detail.getBooleanExtra("FROM_SEARCH", false));

        // The tap lands on the field's right end; clearing the text reloads the full list.
        tapRightEnd(search.findViewById(R.id.et_search));
        assertEquals("", text(root, R.id.et_search));
        waitForCount(root, all);

        root.findViewById(R.id.tv_search_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void pagesAndKeepsTheKeywordOnABadPhone() {
        login();
        String first = createOrder("13933330001", "吴分页", "1", "");
        int total = moreThanOnePage();
        View root = openSearch();
        // A failed page is asked for again on the next pull-up, so none is skipped.
        pullUpFailing(search, root);
        loadAll(root, total);

        // A search starts again from page 1.
        searchFor("13933330001");
        waitUntil(() -> count(root) == 1 && first.equals(number(card(root, 0))));

        // Seven digits are not a full phone number: a toast asks for one, and the earlier keyword
        // stays, so the pull-down below lists that phone's two orders, newest first.
        searchFor("1393333");
        assertEquals(search.getString(R.string.lib_input_phone_number_hint), ShadowToast.getTextOfLatestToast());
        String second = createOrder("13933330001", "吴分页", "1", "");
        pullDown(root);
        waitForCount(root, 2);
        assertEquals(second, number(card(root, 0)));
    }

    @Test
    public void leavingAReopenedSearchReloadsTheOrdersTab() {
        View orders = openOrdersTab();
        openSearch();
        // Opening search again (from a detail or a submitted contract) reaches the open screen.
        controllers.get(search).newIntent(OrderSearchActivity.newIntent(app()));
        String viaBack = createOrder("13933330002", "吴返回", "1", "");
        search.onBackPressed();
        assertTrue(search.isFinishing());
        // The tab has reloaded once its first card is the order created after search opened.
        waitUntil(() -> viaBack.equals(number(card(orders, 0))));

        // Main back on top, then search opened over it again.
        controllers.get(main).restart().resume();
        openSearch();
        controllers.get(search).newIntent(OrderSearchActivity.newIntent(app()));
        String viaCancel = createOrder("13933330003", "吴取消", "1", "");
        search.findViewById(R.id.tv_search_cancel).performClick();
        assertTrue(search.isFinishing());
        waitUntil(() -> viaCancel.equals(number(card(orders, 0))));
    }
}
