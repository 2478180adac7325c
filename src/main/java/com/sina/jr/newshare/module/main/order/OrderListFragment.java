/*
 * Shows the session user's orders, page by page, optionally filtered by a chosen date. A pull-down
 * or any refresh trigger reloads from page 1 and replaces the list; a pull-up asks for the next
 * page while pageSize * page is below totalCount. The fields page, totalCount and selectedDate are
 * shared by the request, the pull listeners and the date controls. Each response is turned into
 * view models, with an action text taken from the order status, and handed to the adapter along
 * with the isRefresh flag. Static callbacks set on the cancel, contract, search and order-creation
 * screens all trigger the same refresh.
 */
package com.sina.jr.newshare.module.main.order;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MOrderItemsModel;
import com.sina.jr.newshare.common.model.MOrderListModel;
import com.sina.jr.newshare.common.model.VMOrderModel;
import com.sina.jr.newshare.common.ui.adapter.OrderAdapter;
import com.sina.jr.newshare.common.ui.base.CommonBaseFragment;
import com.sina.jr.newshare.common.helper.DatePickerHelper;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.widget.springview.defaults.DefaultFooter;
import com.sina.jr.newshare.lib.ui.view.widget.springview.defaults.DefaultHeader;
import com.sina.jr.newshare.lib.ui.view.widget.springview.widget.SpringView;
import com.sina.jr.newshare.lib.util.DateUtils;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.module.order.create.CreateOrderICIActivity;
import com.sina.jr.newshare.module.order.detail.OrderDetailActivity;
import com.sina.jr.newshare.module.order.modify.SupplementaryContractActivity;
import com.sina.jr.newshare.module.order.query.OrderSearchActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListFragment extends CommonBaseFragment implements View.OnClickListener {

    private TextView dateText;

    private TextView searchText;

    private OrderAdapter adapter;

    private RecyclerView recyclerView;

    private SpringView springView;

    /**
     * One-based number of the last page requested. It is incremented before a load-more request
     * and reset to 1 by refresh.
     */
    private int page = 1;

    private int pageSize = 20;

    /**
     * Total number of orders reported by the last successful response. Together with page and
     * pageSize it decides whether another page exists.
     */
    private int totalCount;

    private TextView dateHintText;

    private LinearLayout dateLayout;

    private ImageView dateDeleteIcon;

    /**
     * Date filter sent with every request in the slash format. An empty string is sent when no
     * date is chosen.
     */
    private String selectedDate = "";

    private TextView emptyText;

    private LoadingDialog loadingDialog;

    // Action text shown for an order, depending on its status
    private String getStatusText(int status, String imageUrl) {
        // Statuses 0 and 2 give "去支付", and 3 and 4 give "退款中". For 1 and 5 the text depends on the
        // image: a null imageUrl gives "补录合约", while any non-null value, even an empty string,
        // gives "". Status 8 and any unknown status give "".
        switch (status) {
            case 0:
            case 2: {
                return "去支付";
            }
            case 1:
            case 5: {
                if (imageUrl == null) {
                    return "补录合约";
                }
                return "";
            }
            case 3:
            case 4: {
                return "退款中";
            }
            case 6:
                return "退款成功";
            case 7:
                return "退款失败";
            case 8:
                return "";
            default:
                return "";
        }
    }

    private List<VMOrderModel> convertOrders(List<MOrderItemsModel> models) {
        List<VMOrderModel> resultList = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            // Makes one view model per item and keeps the server's order. The action text comes
            // from the item's status and complement_img.
            resultList.add(new VMOrderModel(models.get(i).name, models.get(i).status,
                    getStatusText(models.get(i).status, models.get(i).complement_img),
                    models.get(i).order_num, models.get(i).telphone, models.get(i).c_time));
        }

        return resultList;
    }

    private void loadOrders(String userId, String search, String date, int page, int pageSize, final boolean isRefresh) {
        // With no user id, no request is made and no loading dialog appears.
        if (!TextUtils.isEmpty(userId)) {
            showLoading();
            // page and pageSize are sent as strings. The page parameter shadows the field, so the
            // callbacks write OrderListFragment.this to reach the field.
            RequestApi.getOrderList(hostActivity, simpleName, userId, search, date, String.valueOf(page), String.valueOf(pageSize), new TypedCallback<MOrderListModel>() {
                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    // A failed later page is asked for again on the next pull-up.
                    if (!isRefresh) {
                        OrderListFragment.this.page--;
                    }
                }

                @Override
                public void onSuccess(MOrderListModel model) {
                    hideLoading();
                    totalCount = model.total_count;
                    // The empty hint depends on the server total, not on how many items this page
                    // holds.
                    emptyText.setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);
                    adapter.setOrders(convertOrders(model.items), isRefresh);
                    // Turns the footer off once the pages loaded cover the total. For example,
                    // with 45 orders and 20 per page, page 2 gives 40, which is below 45, so the
                    // footer stays; page 3 gives 60, so it is turned off.
                    if (totalCount <= OrderListFragment.this.pageSize * OrderListFragment.this.page) {
                        springView.setEnableFooter(false);
                    }
                }
            });
        }
    }

    public static Fragment newInstance() {
        return new OrderListFragment();
    }

    private void initToolbar() {
        setToolbarTitle(getString(R.string.lib_my_order));
        setToolbarMode(false);
    }

    private void findViews() {
        dateText = findView(R.id.tv_select_date);
        searchText = findView(R.id.tv_search);
        dateHintText = findView(R.id.tv_select_date_hint);
        dateLayout = findView(R.id.ll_select_date);
        dateDeleteIcon = findView(R.id.iv_date_delete);
        emptyText = findView(R.id.tv_empty);
        recyclerView = findView(R.id.rv);
        springView = findView(R.id.sv);
        // The header and footer give the SpringView its pull-to-refresh and pull-to-load-more
        // gestures.
        springView.setHeader(new DefaultHeader(hostActivity));
        springView.setFooter(new DefaultFooter(hostActivity));
    }

    private void setListeners() {
        dateText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        dateDeleteIcon.setOnClickListener(this);
        springView.setListener(new SpringView.OnSpringListener() {
            @Override
            public void onRefresh() {
                // The pull indicator closes at once; the loading dialog shown by loadOrders marks
                // the request instead.
                springView.finishRefresh();
                refresh();
            }

            @Override
            public void onLoadMore() {
                springView.finishRefresh();
                // The page is raised only if another one exists, and a failed request lowers it
                // again in onError. The search text is always empty here; only the date filter
                // applies.
                if (pageSize * page < totalCount) {
                    page++;
                    loadOrders(UserSession.getId(hostActivity), "", selectedDate, page, pageSize, false);
                } else {
                    springView.setEnableFooter(false);
                }
            }
        });
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        adapter = new OrderAdapter(hostActivity, false, null);
        recyclerView.setAdapter(adapter);
    }

    private void registerRefreshListeners() {
        // Each screen keeps the callback statically and calls it after its action, so this list
        // reloads from page 1.
        OrderDetailActivity.setCancelCallback(new OrderDetailActivity.OrderCancelCallback() {
            @Override
            public void onCancelled() {
                refresh();
            }
        });
        SupplementaryContractActivity.setListener(new SupplementaryContractActivity.SubmitListener() {
            @Override
            public void onSubmitted() {
                refresh();
            }
        });
        OrderSearchActivity.setExitListener(new OrderSearchActivity.SearchExitListener() {
            @Override
            public void onExit() {
                refresh();
            }
        });

        CreateOrderICIActivity.setListener(new CreateOrderICIActivity.OnOrderCreatedListener() {
            @Override
            public void onOrderCreated() {
                refresh();
            }
        });
    }

    private void showDatePicker() {
        DatePickerHelper.showDatePicker(hostActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dateLayout.setVisibility(View.VISIBLE);
                // The chosen date is shown in dash format but sent to the server in slash format.
                // The list then reloads from page 1 with it.
                dateHintText.setText(DateUtils.formatDashDate(date.getTime()));
                selectedDate = DateUtils.formatSlashDate(date.getTime());
                refresh();
            }
        });
    }

    private void refresh() {
        page = 1;
        // The footer is turned back on, because an earlier last page may have turned it off for a
        // list that can now page again.
        springView.setEnableFooter(true);
        loadOrders(UserSession.getId(hostActivity), "", selectedDate, page, pageSize, true);
    }

    private void showLoading() {
        // The host must be an AppCompatActivity for this cast. The field keeps only the latest
        // dialog, so hideLoading dismisses that one.
        loadingDialog = LoadingDialog.showLoading((AppCompatActivity) hostActivity, getString(R.string.lib_loading));
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.app_fragment_order;
    }

    @Override
    protected void setupContent() {
        initToolbar();
        // The view lookups must come before setListeners and initRecycler, which use those fields.
        findViews();
        setListeners();
        initRecycler();
        registerRefreshListeners();
        // The first load asks for page 1 directly, without refresh(), so the footer keeps its
        // default state.
        loadOrders(UserSession.getId(hostActivity), "", selectedDate, page, pageSize, true);
    }

    @Override
    public void onClick(View view) {
        if (view == dateText) {
            showDatePicker();
        } else if (view == searchText) {
            startActivity(OrderSearchActivity.newIntent(hostActivity));
        } else if (view == dateDeleteIcon) {
            dateLayout.setVisibility(View.GONE);
            // Clearing the date sends an empty filter on the refresh that follows.
            selectedDate = "";
            refresh();
        }
    }
}
