/*
 * Searches the signed-in user's orders by phone number and shows them in a pull-to-refresh, paged
 * list. Every load goes through searchOrders. It shows a loading dialog and requests one page. On
 * success it maps the items to view models and passes them to the adapter with a flag saying
 * whether this is the first page, then toggles the empty hint and the load-more footer from
 * total_count. reload() starts over at page 1 and is reached from a phone-number search, from
 * clearing the field, from pull-to-refresh and from a new intent, while pulling up asks for the
 * next page. onCreate must bind views and create the adapter before the first load, because the
 * callback touches both.
 */
package com.sina.jr.newshare.module.order.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MOrderItemsModel;
import com.sina.jr.newshare.common.model.MOrderListModel;
import com.sina.jr.newshare.common.model.VMOrderModel;
import com.sina.jr.newshare.common.ui.adapter.OrderAdapter;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.util.DisplayUtils;
import com.sina.jr.newshare.lib.util.KeyboardUtils;
import com.sina.jr.newshare.lib.util.PhoneValidator;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.ui.view.widget.JREditText;
import com.sina.jr.newshare.lib.ui.view.widget.springview.defaults.DefaultFooter;
import com.sina.jr.newshare.lib.ui.view.widget.springview.defaults.DefaultHeader;
import com.sina.jr.newshare.lib.ui.view.widget.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchActivity extends CommonBaseActivity {
    private LinearLayout searchLayout;
    private JREditText searchEdit;
    private TextView cancelView;
    private TextView emptyHintView;
    private RecyclerView recyclerView;
    private SpringView springView;

    private OrderAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * 1-based page number. Only reload() resets it to 1, only onLoadMore advances it, and a failed
     * load-more takes it back.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with every request; together with pageIndex it also decides when the last
     * page has been reached.
     */
    private int pageSize = 20;
    /**
     * total_count from the latest successful response; it is 0 until one arrives, so pulling up
     * before then only disables the footer.
     */
    private int totalCount;
    /**
     * Current search text; a non-empty value is always a string that passed PhoneValidator, and
     * the field's delete callback sets it back to an empty string.
     */
    private String keyword = "";

    /**
     * Static, so the one listener set through setExitListener is shared by every instance and
     * outlives them; it is only called when fromNewIntent is true.
     */
    private static SearchExitListener exitListener;
    /**
     * Set once onNewIntent has run and never cleared, so from then on cancel and back notify
     * exitListener before finishing.
     */
    private boolean fromNewIntent = false;

    /**
     * Returns null instead of an intent when context is null.
     */
    public static Intent newIntent(Context context) {
        return context == null ? null : new Intent(context, OrderSearchActivity.class);
    }

    /**
     * Maps an order status code to the action or state text shown on the item; codes 1 and 5 get a
     * text only when complement is null, while unknown codes, and 1 or 5 with a complement, give
     * an empty string.
     */
    private String getStatusText(int status, String complement) {
        String statusText = "";
        switch (status) {
            case 0:
            case 2:
                statusText = "去支付";
                break;
            case 1:
            case 5:
                if (complement == null) {
                    statusText = "补录合约";
                }
                break;
            case 3:
            case 4:
                statusText = "退款中";
                break;
            case 6:
                statusText = "退款成功";
                break;
            case 7:
                statusText = "退款失败";
                break;
            case 8:
                statusText = "取消支付";
                break;
            default:
                break;
        }

        return statusText;
    }

    /**
     * Builds one view model per item in the same order, carrying name, status, the text from
     * getStatusText (status with complement_img), order number, phone and c_time.
     */
    private List<VMOrderModel> toViewModels(List<MOrderItemsModel> items) {
        List<VMOrderModel> viewModels = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            viewModels.add(new VMOrderModel(items.get(i).name,
                    items.get(i).status, getStatusText(items.get(i).status, items.get(i).complement_img),
                    items.get(i).order_num, items.get(i).telphone, items.get(i).c_time));
        }

        return viewModels;
    }

    public static void setExitListener(SearchExitListener listener) {
        exitListener = listener;
    }

    /**
     * When userId is empty or null nothing happens, and no loading dialog is shown. The pageIndex
     * and pageSize parameters are only sent to the server; the callback reads the fields of the
     * same names instead.
     */
    private void searchOrders(String userId, String searchKey, String date, int pageIndex, int pageSize, final boolean isRefresh) {
        if (!TextUtils.isEmpty(userId)) {
            showLoading();
            RequestApi.getOrderList(activity, simpleName, userId, searchKey, date, String.valueOf(pageIndex), String.valueOf(pageSize),
                    new TypedCallback<MOrderListModel>() {
                        @Override
                        public void onError(int code, String message) {
                            // On error the list, the empty hint and the footer are left as they
                            // were, and a failed later page is asked for again on the next pull.
                            hideLoading();
                            if (!isRefresh) {
                                OrderSearchActivity.this.pageIndex--;
                            }
                        }

                        @Override
                        public void onSuccess(MOrderListModel data) {
                            hideLoading();
                            totalCount = data.total_count;

                            // A zero total shows the empty hint on any page; any other total hides
                            // it.
                            emptyHintView.setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);

                            // isRefresh is true for first-page loads and false when a later page
                            // is loaded.
                            adapter.setOrders(toViewModels(data.items), isRefresh);

                            // 已加载全部数据，关闭上拉加载
                            if (totalCount <= OrderSearchActivity.this.pageSize * OrderSearchActivity.this.pageIndex) {
                                // Example with pageSize 20 and total 45: page 1 (45 > 20) and page
                                // 2 (45 > 40) keep the footer, and page 3 (45 <= 60) switches it
                                // off until reload() switches it on again.
                                springView.setEnableFooter(false);
                            }
                        }
                    });
        }
    }

    /**
     * Must run before bindListeners and setupRecyclerView, which use these views; the spring view
     * gets its default header and footer here.
     */
    private void bindViews() {
        searchLayout = findViewById(R.id.ll_search);
        searchEdit = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_search_cancel);
        emptyHintView = findViewById(R.id.tv_empty_hint);

        recyclerView = findViewById(R.id.rv);

        springView = findViewById(R.id.sv);
        springView.setHeader(new DefaultHeader(activity));
        springView.setFooter(new DefaultFooter(activity));
    }

    private void bindListeners() {
        setupSpringView();

        // Only the keyboard's search action triggers a search; returning false for any other
        // action leaves it to the default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(v);
                    search();
                    return true;
                }
                return false;
            }
        });
        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (fromNewIntent) {
                    exitListener.onExit();
                }
                finish();
            }
        });
        // Clearing the field resets the search: the keyword goes back to empty and page 1 is
        // loaded again.
        searchEdit.setOnDeleteListener(new JREditText.OnDeleteListener() {
            @Override
            public void onDelete() {
                keyword = "";
                reload();
            }
        });
    }

    /**
     * Invalid input only shows a hint toast, and the keyword and list stay as they were; valid
     * input becomes the keyword and restarts from page 1.
     */
    private void search() {
        String text = searchEdit.getText().toString();
        if (!PhoneValidator.isValidPhone(text)) {
            ToastUtils.showToast(activity, getString(R.string.lib_input_phone_number_hint));
        } else {
            keyword = text;
            reload();
        }
    }

    private void setupSpringView() {
        springView.setListener(new SpringView.OnSpringListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is closed at once, and the loading dialog that searchOrders
                // opens shows progress instead.
                springView.finishRefresh();
                reload();
            }

            @Override
            public void onLoadMore() {
                springView.finishRefresh();
                // Example with pageSize 20 and total 45: on page 2, 40 < 45, so page 3 is
                // requested; on page 3, 60 < 45 fails, so the footer is disabled and no request is
                // sent.
                if (pageSize * pageIndex < totalCount) {
                    pageIndex++;
                    searchOrders(UserSession.getId(activity), keyword, "", pageIndex, pageSize, false);
                } else {
                    springView.setEnableFooter(false);
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Pads the search bar's top by the status bar height and keeps the other paddings.
        searchLayout.setPadding(searchLayout.getPaddingLeft(), DisplayUtils.getStatusBarHeight(activity),
                searchLayout.getPaddingRight(), searchLayout.getPaddingBottom());

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Created here, before onCreate's first load, because onSuccess calls adapter.setOrders.
        adapter = new OrderAdapter(activity, true, null);
        recyclerView.setAdapter(adapter);
    }

    private void reload() {
        pageIndex = 1;
        // Re-enables the footer that an earlier last page may have switched off.
        springView.setEnableFooter(true);
        searchOrders(UserSession.getId(activity), keyword, "", pageIndex, pageSize, true);
    }

    private void showLoading() {
        // Each call replaces the stored dialog reference, and hideLoading dismisses only the one
        // stored last.
        loadingDialog = LoadingDialog.showLoading(activity, getString(R.string.lib_loading));
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromNewIntent) {
            exitListener.onExit();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.app_activity_order_search, false);

        bindViews();
        bindListeners();
        setupRecyclerView();

        searchOrders(UserSession.getId(activity), keyword, "", pageIndex, pageSize, true);
    }

    // 再次打开时刷新列表，并记录来源以便退出时通知
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so that getIntent returns the newest one.
        setIntent(intent);

        reload();

        fromNewIntent = true;
    }

    /**
     * Implemented by whoever registers through setExitListener; called when a reopened search
     * screen is left by cancel or back.
     */
    public interface SearchExitListener {
        void onExit();
    }
}
