/*
 * Shows a read-only summary of one order and lets the user share it as an image. onCreate sets the
 * toolbar title and a right menu entry, binds the text views, hooks the menu click to the
 * screenshot share, then reads the order number and requests the order. The success callback fills
 * each text view, using "--" for empty values. The share path renders the views returned by
 * getShareViews into bitmaps and passes them to the share dialog, so it captures whatever the
 * views hold at that moment.
 */
package com.sina.jr.newshare.module.order.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MShowOrderDetailModel;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.ShareDialog;
import com.sina.jr.newshare.lib.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowOrderActivity extends CommonBaseActivity {
    private TextView orderNumView;
    private TextView dealTimeView;
    private TextView clientNameView;
    private TextView cardNoView;
    private TextView phoneView;
    private TextView contractNameView;
    private TextView preFeeView;
    private TextView deviceNameView;
    private TextView employeeNameView;
    private TextView hallView;
    private TextView paymentView;
    private TextView activityNameView;
    private LinearLayout containerLayout;
    private LoadingDialog loadingDialog;

    private String orderNum;

    /**
     * Returns null for a null context; the extra key must match the one readIntentOrder reads.
     */
    public static Intent createIntent(Context context, String orderNum) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, ShowOrderActivity.class);
        intent.putExtra("ORDER_NUM", orderNum);
        return intent;
    }

    /**
     * Builds the payment label from the channel and instalment count. Channel 1 gives a fixed
     * label whatever the stages; channels 2 and 3 give their own prefix plus the stage count and a
     * period suffix; every other channel gives an empty string. For example, channel 3 with 6
     * stages yields the credit-card prefix followed by "6" and the suffix, while channel 2 or 3
     * with 0 stages yields empty text, which showDetail turns into "--".
     */
    private String buildPaymentText(int channel, int stages) {
        String paymentMethod = "";
        if (channel == 1) {
            paymentMethod = "支付宝";
        } else if (channel == 2 || channel == 3) {
            if (stages == 0) {
                paymentMethod = "";
            } else {
                paymentMethod = channel == 2 ? ("花呗" + stages + "期") : ("信用卡" + stages + "期");
            }
        }

        return paymentMethod;
    }

    /**
     * A null model changes nothing. Every field uses the same empty-to-"--" rule. The payment
     * label is built twice, once for the check and once for the text, and both calls give the same
     * result for the same inputs.
     */
    private void showDetail(MShowOrderDetailModel model) {
        if (model != null) {
            orderNumView.setText(TextUtils.isEmpty(model.order_num) ? "--" : model.order_num);
            dealTimeView.setText(TextUtils.isEmpty(model.c_time) ? "--" : model.c_time);
            clientNameView.setText(TextUtils.isEmpty(model.name) ? "--" : model.name);
            cardNoView.setText(TextUtils.isEmpty(model.card_num) ? "--" : model.card_num);
            contractNameView.setText(TextUtils.isEmpty(model.contract_name) ? "--" : model.contract_name);
            preFeeView.setText(TextUtils.isEmpty(model.contract_price) ? "--" : model.contract_price);
            deviceNameView.setText(TextUtils.isEmpty(model.device_device_name) ? "--" : model.device_device_name);
            phoneView.setText(TextUtils.isEmpty(model.telphone) ? "--" : model.telphone);
            employeeNameView.setText(TextUtils.isEmpty(model.employee_name) ? "--" : model.employee_name);
            hallView.setText(TextUtils.isEmpty(model.store_name) ? "--" : model.store_name);
            paymentView.setText(TextUtils.isEmpty(buildPaymentText(model.channel, model.pay_stages)) ?
                    "--" : buildPaymentText(model.channel, model.pay_stages));
            activityNameView.setText(TextUtils.isEmpty(model.active_activename) ? "--" : model.active_activename);
        }
    }

    private void loadOrder(String orderNum) {
        // An empty or null order number skips both the request and the loading dialog, leaving the
        // screen with its layout text.
        if (!TextUtils.isEmpty(orderNum)) {
            showLoading();
            RequestApi.getShareOrder(activity, simpleName, orderNum, new TypedCallback<MShowOrderDetailModel>() {
                @Override
                public void onSuccess(MShowOrderDetailModel model) {
                    dismissLoading();
                    showDetail(model);
                }

                @Override
                public void onError(int errorCode, String message) {
                    dismissLoading();
                }
            });
        }
    }

    private void initToolbar() {
        setToolbarTitleRes(R.string.lib_show_order);
        // The right menu text set here is the target of the click listener installed in
        // setupShareClick.
        setRightMenuText(getResources().getString(R.string.lib_share_order));
    }

    private void initViews() {
        containerLayout = findViewById(R.id.ll_show_order);
        orderNumView = findViewById(R.id.tv_order_num);
        dealTimeView = findViewById(R.id.tv_deal_order_time);
        clientNameView = findViewById(R.id.tv_client_name);
        cardNoView = findViewById(R.id.tv_card_no);
        phoneView = findViewById(R.id.tv_accept_phone_number);
        contractNameView = findViewById(R.id.tv_contract_name);
        deviceNameView = findViewById(R.id.tv_device_name);
        preFeeView = findViewById(R.id.tv_pre_fee);
        employeeNameView = findViewById(R.id.tv_employee_name);
        hallView = findViewById(R.id.tv_belong_hall);
        paymentView = findViewById(R.id.tv_payment_method);
        activityNameView = findViewById(R.id.tv_name_of_activity);
    }

    private void setupShareClick() {
        setRightMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
    }

    /**
     * Captures each view from getShareViews into a bitmap, in list order, and hands the
     * array to the share dialog. Sharing before the order has loaded captures the placeholder
     * text.
     */
    private void shareScreenshot() {
        List<View> views = getShareViews();
        Bitmap[] images = new Bitmap[views.size()];

        for (int i = 0; i < views.size(); i++) {
            images[i] = BitmapUtils.captureView(views.get(i));
        }

        ShareDialog.showShareImage(activity, images);
    }

    private void readIntentOrder() {
        orderNum = getIntent().getStringExtra("ORDER_NUM");
        loadOrder(orderNum);
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.showLoading(activity, getString(R.string.lib_loading));
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // Views that are captured as images when sharing the order.
    public List<View> getShareViews(){
        // Only the outer container is added, so sharing yields a single image of the whole order
        // layout; initViews must have run first or the list holds null.
        List<View> containers = new ArrayList<>();
        containers.add(containerLayout);
        return containers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_show_order);

        // initViews runs before the share listener and the load, since both the share capture and
        // the success callback read the bound views.
        initToolbar();
        initViews();
        setupShareClick();
        readIntentOrder();
    }
}
