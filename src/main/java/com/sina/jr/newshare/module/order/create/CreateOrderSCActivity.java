/*
 * Runs the first step of creating an order, where the user picks an active, a contract and a
 * device. On start it loads the actives and picks the first one. selectActive clears the old
 * contract and device choices, then loads that active's contracts and devices in parallel behind
 * one loading dialog. Two counters track those two requests. The first contract is picked
 * automatically. The device is picked from a three-column goods grid, and a type-1 device also
 * shows a remark row. The selected* fields are shared by every step. On submit, validateInput
 * requires all three choices, and then an OrderModel is built from the selections and the user
 * session and passed to CreateOrderICIActivity.
 */
package com.sina.jr.newshare.module.order.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.helper.TextStyler;
import com.sina.jr.newshare.common.model.MActiveDetailModel;
import com.sina.jr.newshare.common.model.MActiveModel;
import com.sina.jr.newshare.common.model.MContactDetailModel;
import com.sina.jr.newshare.common.model.MContactModel;
import com.sina.jr.newshare.common.model.MDeviceDetailModel;
import com.sina.jr.newshare.common.model.MDeviceModel;
import com.sina.jr.newshare.common.model.OrderModel;
import com.sina.jr.newshare.common.ui.adapter.GoodsSelectAdapter;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.common.ui.view.OptionPicker;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.util.DisplayUtils;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.ui.view.widget.JREditText;

import java.util.Collections;
import java.util.List;

public class CreateOrderSCActivity extends CommonBaseActivity {
    /**
     * Counts the contract and device requests that have not yet answered. Both errors and
     * successes lower it, and the loading dialog closes once it reaches zero or below.
     */
    private int pendingRequests;
    /**
     * Set to 2 together with pendingRequests but lowered only on a successful contract or device
     * response, so it counts the successes still due.
     */
    private int unfinishedLoads;
    private GoodsSelectAdapter goodsAdapter;
    private GoodsSelectAdapter.GoodsSelectListener goodsSelectListener;
    private LinearLayout activityNameLayout;
    private LinearLayout contractLayout;
    private LinearLayout remarkLayout;
    private TextView activityNameView;
    private TextView contractNameView;
    private RecyclerView recyclerView;
    private JREditText remarkEdit;
    private TextView totalAmountView;
    private TextView handleImmediatelyView;
    private LoadingDialog loadingDialog;
    /**
     * Filled from responses and read by the pickers and by index in their callbacks. activeList
     * stays null until the actives load with at least one item.
     */
    private List<MActiveDetailModel> activeList;
    private List<MContactDetailModel> contactList;
    private List<MDeviceDetailModel> deviceList;
    /**
     * The current choices. submitOrder reads all three and validateInput requires each to be
     * non-null. Choosing an active resets the contract and device.
     */
    private MActiveDetailModel selectedActive;
    private MContactDetailModel selectedContact;
    private MDeviceDetailModel selectedDevice;

    /**
     * Returns null for a null context instead of building an intent.
     */
    public static Intent createIntent(Context context) {
        return context == null ? null : new Intent(context, CreateOrderSCActivity.class);
    }

    // Moves the first device of type "1" to the end of the list.
    private List<MDeviceDetailModel> sortDevices(List<MDeviceDetailModel> devices) {
        // Swaps rather than shifts, and changes the passed list in place before returning it.
        // Example: for [A, B(type 1), C, D], index 1 is found and swapped with index 3, giving [A,
        // D, C, B]. A list with no type-1 item, an empty list, or a type-1 item already last is
        // left unchanged.
        int actualPlanIndex = -1;
        for (int i = 0; i < devices.size(); i++) {
            if ("1".equals(devices.get(i).type)) {
                actualPlanIndex = i;
                break;
            }
        }
        if (actualPlanIndex != -1 && actualPlanIndex != devices.size() - 1) {
            Collections.swap(devices, actualPlanIndex, devices.size() - 1);
        }
        return devices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_create_order_select_contract);
        initTitle();
        // bindListeners must run before initAdapter, because the adapter takes goodsSelectListener
        // when it is built and would otherwise get null. loadActives runs last, since its
        // callbacks write to the views bound here.
        bindViews();
        bindListeners();
        initAdapter();
        loadActives();
    }

    private void initTitle() {
        setToolbarTitleRes(R.string.lib_create_order);
    }

    private void bindViews() {
        activityNameLayout = findViewById(R.id.ll_activity_name);
        activityNameView = findViewById(R.id.tv_activity_name);
        contractLayout = findViewById(R.id.ll_select_contract);
        contractNameView = findViewById(R.id.tv_select_contract);
        remarkLayout = findViewById(R.id.ll_remark);
        remarkEdit = findViewById(R.id.et_remark);

        recyclerView = findViewById(R.id.rv);
        totalAmountView = findViewById(R.id.tv_total_amount);
        handleImmediatelyView = findViewById(R.id.tv_handle_immediately);
    }

    private void bindListeners() {
        activityNameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                OptionPicker.showPicker(activity, getString(R.string.lib_select_activity), activeList,
                        new OptionPicker.Callback() {
                            @Override
                            public void onOptionSelected(int index) {
                                selectActive(activeList.get(index));
                            }
                        });
            }
        });

        contractLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                OptionPicker.showPicker(activity, getString(R.string.lib_select_contract), contactList,
                        new OptionPicker.Callback() {
                            @Override
                            public void onOptionSelected(int index) {
                                selectContract(contactList.get(index));
                            }
                        });
            }
        });

        // Handed to the adapter in initAdapter. Only a type-1 device shows the remark row, and
        // submitOrder sends that row's text as device_name.
        goodsSelectListener = new GoodsSelectAdapter.GoodsSelectListener() {
            @Override
            public void onGoodsSelected(MDeviceDetailModel good) {
                selectedDevice = good;
                remarkLayout.setVisibility("1".equals(good.type) ? View.VISIBLE : View.GONE);
            }
        };

        handleImmediatelyView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitOrder();
            }
        });

    }

    private void initAdapter() {
        // Placeholders until an active and a contract are chosen. selectActive and selectContract
        // reset or replace them.
        activityNameView.setText("--");
        contractNameView.setText("--");
        totalAmountView.setText("--");
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Three-column goods grid. It starts with a null list until loadDevices passes devices
        // through updateGoodsList.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        goodsAdapter = new GoodsSelectAdapter(this, null, goodsSelectListener);
        recyclerView.setAdapter(goodsAdapter);
    }

    private void loadActives() {
        RequestApi.getActives(activity, simpleName, new TypedCallback<MActiveModel>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showToast(activity, RequestParams.getErrorMessage(errorCode, errorMessage));
            }

            @Override
            public void onSuccess(MActiveModel data) {
                // A missing or empty item list leaves activeList null and nothing selected, so a
                // submit then fails validation on the active.
                if (data != null && data.items != null && !data.items.isEmpty()) {
                    activeList = data.items;
                    // The first active is chosen automatically, which starts the contract and
                    // device loads.
                    selectActive(activeList.get(0));
                }
            }
        });
    }

    private void selectActive(MActiveDetailModel active) {
        if (active != null) {
            selectedActive = active;
            // The new active's contracts and devices load with none chosen, so the old choices,
            // the old contract list and the remark row go.
            selectedDevice = null;
            remarkLayout.setVisibility(View.GONE);
            selectedContact = null;
            contactList = null;
            contractNameView.setText("--");
            totalAmountView.setText("--");
            activityNameView.setText(selectedActive.activename);
            loadActiveDetails();
        }
    }

    private void loadActiveDetails() {
        // The two requests run in parallel and may answer in either order. The counters are reset
        // before either request is sent, so both callbacks count against this load.
        pendingRequests = 2;
        unfinishedLoads = 2;
        showLoading();
        loadContracts(selectedActive);
        loadDevices(selectedActive);
    }

    private void checkLoadingFinished() {
        // Dismissal depends on pendingRequests alone. The dialog closes once both requests have
        // answered, whether they succeeded or failed.
        if (pendingRequests <= 0) {
            if (unfinishedLoads == 0) {
            }
            dismissLoading();
        }
    }

    private void loadContracts(MActiveDetailModel active) {
        RequestApi.getContracts(activity, simpleName, active.id, new TypedCallback<MContactModel>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showToast(activity, RequestParams.getErrorMessage(errorCode, errorMessage));
                // The error path lowers only pendingRequests, so a failed load still lets the
                // dialog close. contactList stays null after selectActive cleared it.
                pendingRequests--;
                checkLoadingFinished();
            }

            @Override
            public void onSuccess(MContactModel data) {
                if (data != null && data.items != null && !data.items.isEmpty()) {
                    contactList = data.items;
                    // Picks the first contract automatically, which fills in its name and total
                    // amount.
                    selectContract(contactList.get(0));
                }
                pendingRequests--;
                unfinishedLoads--;
                checkLoadingFinished();
            }
        });
    }

    private void selectContract(MContactDetailModel contract) {
        if (contract != null) {
            selectedContact = contract;
            contractNameView.setText(selectedContact.name);
            // lib_total_amount is filled with price, single and stages in that order. price must
            // be non-null because its length is read next. That length, red, and 24dp converted to
            // pixels are passed to TextStyler.
            String text = getString(R.string.lib_total_amount, selectedContact.price, selectedContact.single,
                    selectedContact.stages);
            totalAmountView.setText(TextStyler.styleText(text, selectedContact.price.length(), Color.RED,
                    DisplayUtils.dpToPx(activity, 24F)));
        }
    }

    private void loadDevices(MActiveDetailModel active) {
        RequestApi.getDevices(activity, simpleName, active.id, new TypedCallback<MDeviceModel>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showToast(activity, RequestParams.getErrorMessage(errorCode, errorMessage));
                pendingRequests--;
                checkLoadingFinished();
            }

            @Override
            public void onSuccess(MDeviceModel data) {
                // Unlike the contracts, an empty device list is still passed on. It is reordered
                // by sortDevices before the grid receives it.
                if (data != null && data.items != null) {
                    deviceList = sortDevices(data.items);
                    updateGoodsList();
                }
                pendingRequests--;
                unfinishedLoads--;
                checkLoadingFinished();
            }
        });
    }

    private void updateGoodsList() {
        if (deviceList != null) {
            goodsAdapter.setGoods(deviceList);
        }
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.showLoading(activity, getString(R.string.lib_loading));
    }

    private void dismissLoading() {
        // Null only if showLoading never ran. Only the most recently shown dialog is dismissed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void submitOrder() {
        // Past this check all three selections are non-null, so the device null checks below
        // evaluate to the device's own values.
        if (validateInput()) {
            OrderModel orderModel = new OrderModel();

            // The user and merchant ids come from the stored session, and the other fields come
            // from the current selections.
            orderModel.mid = UserSession.getId(activity);
            orderModel.merchant_id = UserSession.getMerchantId(activity);
            orderModel.product_name = selectedDevice == null ? null : selectedDevice.device_name;
            orderModel.price = selectedContact.price;
            orderModel.activity = selectedActive.id;
            orderModel.contract = selectedContact.id;
            orderModel.device = selectedDevice == null ? null : selectedDevice.id;

            // The remark text is sent only when the chosen device has type 1, which is also when
            // its row is visible. Otherwise the field is null.
            orderModel.device_name = selectedDevice != null && "1".equals(selectedDevice.type) ?
                    remarkEdit.getText().toString() : null;

            orderModel.single = selectedContact.single;
            orderModel.stages = selectedContact.stages;

            // The order is handed to the next step's screen rather than submitted here.
            startActivity(CreateOrderICIActivity.createIntent(activity, orderModel));
        }
    }

    private boolean validateInput() {
        // Checks run in the order active, contract, device, and only the first missing choice is
        // reported. For example, with an active chosen but no contract, only the contract toast
        // shows and the device is not checked.
        boolean valid = true;
        if (selectedActive == null) {
            valid = false;
            ToastUtils.showToast(activity, "未选择活动");
        } else if (selectedContact == null) {
            valid = false;
            ToastUtils.showToast(activity, "未选择合约");
        } else if (selectedDevice == null) {
            valid = false;
            ToastUtils.showToast(activity, "未选择赠机");
        }

        return valid;
    }

}
