/*
 * Shows one order fetched by the order number passed in the launching intent. Each field is filled
 * from the response, with a placeholder for any empty value. The stored status code decides the
 * status line, which bottom buttons show and what they do. The left button cancels after
 * confirmation, opens the show-order screen or opens the refund detail. The right button opens the
 * payment QR dialog. After a cancel or a finished payment, leaveChangedOrder either opens search
 * or notifies the static callback and closes. ID card images are loaded from the share URL plus
 * their paths, and tapping one opens a magnified view.
 */
package com.sina.jr.newshare.module.order.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MOrderDetailModel;
import com.sina.jr.newshare.common.ui.adapter.ComplementImageAdapter;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.common.ui.pay.PayQrCodeDialog;
import com.sina.jr.newshare.lib.config.UrlConfig;
import com.sina.jr.newshare.lib.image.ImageLoaderFacade;
import com.sina.jr.newshare.lib.network.jr.DataWrapper;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.ConfirmDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.ImageMagnificationDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.module.order.query.OrderSearchActivity;

import java.util.List;

public class OrderDetailActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Static so the launching screen can set it before this activity starts. It stays set across
     * instances until replaced. It is notified, when set, after a cancel or payment when the screen
     * was not opened from search.
     */
    private static OrderCancelCallback cancelCallback;
    private LoadingDialog loadingDialog;
    /**
     * Set from the FROM_SEARCH extra. It decides where leaveChangedOrder goes.
     */
    private boolean fromSearch;
    /**
     * Status from the last loaded detail. Click handlers read it, and it holds the int default 0
     * until a detail arrives.
     */
    private int orderStatus;
    private String orderNum;
    /**
     * Paths from the detail. showDetail prefixes them with the share URL to load the images, while
     * onClick passes them to the magnifier as stored.
     */
    private String idCardFrontUrl;
    private String idCardBackUrl;
    private String idCardHandUrl;
    private TextView statusView;
    private TextView amountView;
    private TextView orderNumView;
    private TextView cardNameView;
    private TextView cardNoView;
    private TextView activeNameView;
    private TextView contractNameView;
    private TextView contractStagesView;
    private TextView payChannelView;
    private TextView deviceNameView;
    private TextView deviceImeiView;
    private TextView ngcrmNoView;
    private TextView customerPhoneView;
    private TextView businessHallView;
    private TextView employeeNameView;
    private TextView leftButton;
    private TextView rightButton;
    private RecyclerView complementRecyclerView;
    private LinearLayout bottomButtonLayout;
    private ImageView idCardFrontImage;
    private ImageView idCardBackImage;
    private ImageView idCardHandImage;
    private ComplementImageAdapter complementAdapter;

    /**
     * The extra keys must match those read in loadFromIntent. Returns null for a null context.
     */
    public static Intent createIntent(Context context, String orderNum, boolean fromSearch) {
        if (context == null)
            return null;
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("ORDER_NUM", orderNum);
        intent.putExtra("FROM_SEARCH", fromSearch);
        return intent;
    }

    private String buildPaymentText(int channel, int stages) {
        // Channel 1 gives a fixed label whatever the stage count. Channels 2 and 3 need a non-zero
        // stage count: channel 3 with 12 stages gives the channel-3 label, then 12, then the stage
        // suffix. Stages 0, or any other channel, give an empty string, which showDetail displays
        // as '--'.
        if (channel == 1)
            return "支付宝";
        if (channel != 2 && channel != 3)
            return "";
        if (stages == 0)
            return "";
        return channel == 2 ? "花呗" + stages + "期" : "信用卡" + stages + "期";
    }

    private void showDetail(MOrderDetailModel model) {
        // The grid and a new adapter are set up on every call, even when model is null. In that
        // case every other view keeps what it showed.
        complementRecyclerView.setHasFixedSize(true);
        complementRecyclerView.setNestedScrollingEnabled(false);
        complementRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        complementAdapter = new ComplementImageAdapter(this);
        complementRecyclerView.setAdapter(complementAdapter);
        if (model != null) {
            // orderStatus is stored first because the buttons and later clicks depend on it.
            orderStatus = model.status;
            updateBottomButtons(orderStatus);
            idCardFrontUrl = model.idcard_main;
            idCardBackUrl = model.idcard_negative;
            idCardHandUrl = model.idcard_hand;
            statusView.setText(getStatusText(orderStatus));
            // Each empty or null field shows '--'. The ngcrm field shows its own not-filled text
            // instead.
            orderNumView.setText(TextUtils.isEmpty(model.order_num) ? "--" : model.order_num);
            cardNameView.setText(TextUtils.isEmpty(model.name) ? "--" : model.name);
            cardNoView.setText(TextUtils.isEmpty(model.card_num) ? "--" : model.card_num);
            activeNameView.setText(TextUtils.isEmpty(model.active_activename) ? "--" : model.active_activename);
            contractNameView.setText(TextUtils.isEmpty(model.contract_name) ? "--" : model.contract_name);
            // contract_stages is a string, so the stage suffix is appended as text: '24' becomes
            // '24' followed by the suffix.
            contractStagesView.setText(TextUtils.isEmpty(model.contract_stages) ? "--" : model.contract_stages + "期");
            payChannelView.setText(TextUtils.isEmpty(buildPaymentText(model.channel, model.pay_stages)) ? "--" : buildPaymentText(model.channel, model.pay_stages));
            deviceNameView.setText(TextUtils.isEmpty(model.device_device_name) ? "--" : model.device_device_name);
            deviceImeiView.setText(TextUtils.isEmpty(model.imei) ? "--" : model.imei);
            ngcrmNoView.setText(TextUtils.isEmpty(model.ngcrm) ? "未填写" : model.ngcrm);
            amountView.setText(TextUtils.isEmpty(model.price) ? "--" : model.price);
            customerPhoneView.setText(TextUtils.isEmpty(model.telphone) ? "--" : model.telphone);
            businessHallView.setText(TextUtils.isEmpty(model.store_name) ? "--" : model.store_name);
            employeeNameView.setText(TextUtils.isEmpty(model.employee_name) ? "--" : model.employee_name);
            // Only non-empty paths are loaded. An empty path leaves the image view as the layout
            // set it.
            if (!TextUtils.isEmpty(model.idcard_main))
                ImageLoaderFacade.load(activity, UrlConfig.getShareUrl() + model.idcard_main, idCardFrontImage);
            if (!TextUtils.isEmpty(model.idcard_negative))
                ImageLoaderFacade.load(activity, UrlConfig.getShareUrl() + model.idcard_negative, idCardBackImage);
            if (!TextUtils.isEmpty(model.idcard_hand))
                ImageLoaderFacade.load(activity, UrlConfig.getShareUrl() + model.idcard_hand, idCardHandImage);
            if (!TextUtils.isEmpty(model.complement_img)) {
                // complement_img holds a JSON array of strings, which fastjson parses into the
                // adapter's items. An empty field leaves the grid empty.
                List<String> items = JSON.parseObject(model.complement_img, new TypeReference<List<String>>() {
                });
                complementAdapter.setItems(items);
            }
        }
    }

    /**
     * Replaces any earlier callback, and passing null clears it.
     */
    public static void setCancelCallback(OrderCancelCallback callback) {
        cancelCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_order_detail);
        initTitle();
        // Views are bound before the listeners and the load, since both read these fields.
        bindViews();
        bindListeners();
        loadFromIntent();
    }

    private void loadOrderDetail(String orderNum) {
        // An empty or missing order number sends no request and shows no loading dialog, so the
        // layout stays as it is.
        if (!TextUtils.isEmpty(orderNum)) {
            showLoading();
            RequestApi.getOrderDetail(activity, simpleName, orderNum, new TypedCallback<MOrderDetailModel>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // An error only closes the dialog. No toast is shown, and the fields keep
                    // their layout text.
                    dismissLoading();
                }

                @Override
                public void onSuccess(MOrderDetailModel data) {
                    dismissLoading();
                    showDetail(data);
                }
            });
        }
    }

    private void initTitle() {
        setToolbarTitleRes(R.string.lib_order_detail);
    }

    private void updateBottomButtons(int status) {
        // The layout is made visible first. Statuses 3, 4, 7 and 8 hide it, and any other code
        // leaves the buttons as they are.
        bottomButtonLayout.setVisibility(View.VISIBLE);
        // Statuses 0 and 2 get both buttons, which matches the cancel and pay branches in
        // onLeftButtonClick and onRightButtonClick.
        if (status == 0 || status == 2) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText("取消订单");
            leftButton.setTextColor(Color.parseColor("#5F88F8"));
            leftButton.setBackgroundResource(R.drawable.sp_bg_ffffff_radius_4_5f88f8);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("去支付");
            rightButton.setTextColor(Color.parseColor("#FFFFFF"));
            rightButton.setBackgroundResource(R.drawable.sp_bg_5f88f8_radius_4);
        } else if (status == 1 || status == 5 || status == 6) {
            leftButton.setVisibility(View.VISIBLE);
            // A refunded order (6) opens its refund detail instead of showing the order.
            leftButton.setText(status == 6 ? "退款详情" : "去晒单");
            leftButton.setTextColor(Color.parseColor("#5F88F8"));
            leftButton.setBackgroundResource(R.drawable.sp_bg_ffffff_radius_4_5f88f8);
            rightButton.setVisibility(View.GONE);
        } else if (status == 8) {
            bottomButtonLayout.setVisibility(View.GONE);
        } else if (status == 3 || status == 4 || status == 7) {
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    private String getStatusText(int status) {
        // Status 0 or 2 reads as awaiting payment. Statuses 1, 3, 4, 5 and 7 read as paid, and 6
        // and 8 read as closed. Any other code gives an empty status line.
        if (status == 0 || status == 2)
            return "订单状态：待付款";
        else if (status == 1 || status == 3 || status == 4 || status == 5 || status == 7)
            return "订单状态：已付款已到账";
        else if (status == 6 || status == 8)
            return "订单状态：已关闭";
        return "";
    }

    private void bindViews() {
        leftButton = findViewById(R.id.button_left);
        rightButton = findViewById(R.id.button_right);
        statusView = findViewById(R.id.tv_order_status);
        orderNumView = findViewById(R.id.tv_order_num);
        idCardFrontImage = findViewById(R.id.iv_id_card_fore);
        idCardBackImage = findViewById(R.id.iv_id_card_back);
        idCardHandImage = findViewById(R.id.iv_id_card_hold);
        cardNameView = findViewById(R.id.tv_card_name);
        cardNoView = findViewById(R.id.tv_card_no);
        activeNameView = findViewById(R.id.tv_active_name);
        contractNameView = findViewById(R.id.tv_contract_name);
        contractStagesView = findViewById(R.id.tv_contract_stages);
        payChannelView = findViewById(R.id.tv_pay_channel);
        deviceNameView = findViewById(R.id.tv_device_name);
        deviceImeiView = findViewById(R.id.tv_device_imei);
        ngcrmNoView = findViewById(R.id.tv_ngcrm_no);
        bottomButtonLayout = findViewById(R.id.ll_bottom_button);
        customerPhoneView = findViewById(R.id.tv_customer_phone);
        businessHallView = findViewById(R.id.tv_business_hall);
        employeeNameView = findViewById(R.id.tv_employee_name);
        amountView = findViewById(R.id.tv_order_amount);
        complementRecyclerView = findViewById(R.id.rv_complement_img);
    }

    private void cancelOrder(String orderNum) {
        // Reached only after the confirm dialog. An empty number sends nothing.
        if (!TextUtils.isEmpty(orderNum)) {
            showLoading();
            RequestApi.cancelOrder(activity, simpleName, orderNum, new TypedCallback<DataWrapper>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failed cancel only closes the dialog and leaves the screen on the order.
                    dismissLoading();
                }

                @Override
                public void onSuccess(DataWrapper data) {
                    dismissLoading();
                    ToastUtils.showToast(activity, "取消成功");
                    leaveChangedOrder();
                }
            });
        }
    }

    /**
     * After a cancel or a finished payment. From search, this opens the search screen without
     * finishing this activity. Otherwise it notifies the registered callback and closes.
     */
    private void leaveChangedOrder() {
        if (fromSearch) {
            startActivity(OrderSearchActivity.newIntent(activity));
        } else {
            if (cancelCallback != null) {
                cancelCallback.onCancelled();
            }
            finish();
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        idCardFrontImage.setOnClickListener(this);
        idCardBackImage.setOnClickListener(this);
        idCardHandImage.setOnClickListener(this);
    }

    private void onLeftButtonClick(int status) {
        // Reads the stored orderStatus. Codes other than 0, 1, 2, 5 and 6 do nothing.
        if (status == 0 || status == 2) {
            showDeleteConfirm(status);
        } else if (status == 1 || status == 5) {
            startActivity(ShowOrderActivity.createIntent(this, orderNum));
        } else if (status == 6) {
            startActivity(RefundDetailActivity.createIntent(activity, orderNum));
        }
    }

    private void onRightButtonClick(int status) {
        // Only statuses 0 and 2 open the payment dialog. When the dialog reports finished, the
        // screen leaves just as it does after a cancel.
        if (status == 0 || status == 2) {
            PayQrCodeDialog.openPayDialog(activity, orderNum, new PayQrCodeDialog.Callback() {
                @Override
                public void onPayFinished(PayQrCodeDialog dialog) {
                    leaveChangedOrder();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by view identity. An image tap does nothing while its URL is
        // empty, as before the detail loads.
        if (view == leftButton) {
            onLeftButtonClick(orderStatus);
        } else if (view == rightButton) {
            onRightButtonClick(orderStatus);
        } else if (view == idCardFrontImage) {
            if (!TextUtils.isEmpty(idCardFrontUrl))
                ImageMagnificationDialog.showImageMagnification(activity, idCardFrontUrl);
        } else if (view == idCardBackImage) {
            if (!TextUtils.isEmpty(idCardBackUrl))
                ImageMagnificationDialog.showImageMagnification(activity, idCardBackUrl);
        } else if (view == idCardHandImage) {
            if (!TextUtils.isEmpty(idCardHandUrl))
                ImageMagnificationDialog.showImageMagnification(activity, idCardHandUrl);
        }
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.showLoading(activity, getString(R.string.lib_loading));
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showDeleteConfirm(final int status) {
        // The title and message are chosen by status: 0 or 2 get the cancel wording, and any other
        // status gets the delete wording.
        ConfirmDialog.showConfirm(activity, status == 0 || status == 2 ? "确定取消订单？" : "确定删除订单？",
                status == 0 || status == 2 ? "订单取消后无法继续支付" : "删除之后订单记录无法恢复", "取消", new ConfirmDialog.CancelListener() {
                    @Override
                    public void onCancel(ConfirmDialog dialog) {

                    }
                }, "确认", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        // Confirming on status 0 or 2 cancels the order by the stored order
                        // number.
                        if (status == 0 || status == 2) {
                            cancelOrder(orderNum);
                        } else if (status == 6) {
                        } else if (status == 8) {
                        }
                    }
                });
    }

    private void loadFromIntent() {
        // A missing ORDER_NUM yields null, which loadOrderDetail skips. A missing FROM_SEARCH
        // defaults to false.
        orderNum = getIntent().getStringExtra("ORDER_NUM");
        fromSearch = getIntent().getBooleanExtra("FROM_SEARCH", false);
        loadOrderDetail(orderNum);
    }

    /**
     * Registered through setCancelCallback. When the screen was not opened from search,
     * onCancelled runs before this activity finishes after a cancel or a finished payment.
     */
    public interface OrderCancelCallback {

        void onCancelled();
    }

}
