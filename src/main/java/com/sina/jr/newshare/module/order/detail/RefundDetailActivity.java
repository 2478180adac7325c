/*
 * Shows the refund detail of one order. The order number arrives as an intent extra; onCreate
 * binds the views and requests the refund detail, and the success callback fills the status,
 * amount, explanation, refund number and a timeline list. The loading dialog is shown before the
 * request and dismissed in both callbacks. On error nothing else happens, so the views keep their
 * layout contents. Status 6 is shown as success, 7 as failure with its reason made visible, and
 * any other value as in progress.
 */
package com.sina.jr.newshare.module.order.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MRefundDetailModel;
import com.sina.jr.newshare.common.model.VMRefundDetailTimelineModel;
import com.sina.jr.newshare.common.ui.adapter.RefundTimelineAdapter;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RefundDetailActivity extends CommonBaseActivity {
    private LoadingDialog loadingDialog;
    private RecyclerView timelineView;
    private TextView refundStatusView;
    private TextView failedReasonView;
    private TextView refundAmountView;
    private TextView refundExplainView;
    private TextView refundNumberView;

    /**
     * Returns null for a null context, so callers must check before starting it. The order number
     * goes under the same key that loadFromIntent reads.
     */
    public static Intent createIntent(Context context, String orderNum) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, RefundDetailActivity.class);
        intent.putExtra("ORDER_NUM", orderNum);
        return intent;
    }

    private void initTitle() {
        setToolbarTitleRes(R.string.lib_refund_detail);
    }

    /**
     * A null model leaves every view unchanged. Each text field falls back to "--" when the server
     * value is empty or null.
     */
    private void showDetail(MRefundDetailModel model) {
        if (model != null) {
            // Only the failure status reveals the reason view; other statuses leave its visibility
            // as the layout set it.
            if (model.status == 7) {
                // failed
                failedReasonView.setVisibility(View.VISIBLE);
                failedReasonView.setText(model.refund_fail_desc);
            }

            refundStatusView.setText(model.status == 6 ? "退款成功" : model.status == 7 ? "退款失败" : "退款中");
            refundAmountView.setText(TextUtils.isEmpty(model.refund_money) ? "--" : model.refund_money);
            refundExplainView.setText(TextUtils.isEmpty(model.refund_desc) ? "--" : model.refund_desc);
            refundNumberView.setText(TextUtils.isEmpty(model.refund_no) ? "--" : model.refund_no);

            // A fresh adapter is attached on each call, so the cast two lines below always finds a
            // RefundTimelineAdapter.
            timelineView.setAdapter(new RefundTimelineAdapter(activity));
            List<VMRefundDetailTimelineModel> timeline = buildTimeline(model);
            ((RefundTimelineAdapter) timelineView.getAdapter()).setTimeline(timeline);
        }
    }

    private void loadRefundDetail(String orderNum) {
        showLoading();
        RequestApi.getRefundDetail(activity, simpleName, orderNum, new TypedCallback<MRefundDetailModel>() {
            @Override
            public void onSuccess(MRefundDetailModel model) {
                dismissLoading();
                showDetail(model);
            }

            @Override
            public void onError(int errorCode, String message) {
                dismissLoading();
            }
        });
    }

    /**
     * Always starts with the apply and accept steps, then adds a closing step only for status 6 or
     * 7. For example, status 6 with an empty success time yields three rows, the last showing
     * "--", while any other status yields just two.
     */
    private List<VMRefundDetailTimelineModel> buildTimeline(MRefundDetailModel model) {
        List<VMRefundDetailTimelineModel> timeline = new ArrayList<>();
        timeline.add(new VMRefundDetailTimelineModel(1,
                "商户申请退款",
                TextUtils.isEmpty(model.refund_apply) ? "--" : model.refund_apply));
        timeline.add(new VMRefundDetailTimelineModel(1,
                "系统受理",
                TextUtils.isEmpty(model.refund_accept) ? "--" : model.refund_accept));

        if (model.status == 6) {
            timeline.add(new VMRefundDetailTimelineModel(1,
                    "退款成功",
                    TextUtils.isEmpty(model.refund_success) ? "--" : model.refund_success));
        } else if (model.status == 7) {
            timeline.add(new VMRefundDetailTimelineModel(1,
                    "退款失败",
                    TextUtils.isEmpty(model.refund_fail) ? "--" : model.refund_fail));
        }

        return timeline;
    }

    private void bindViews() {
        timelineView = findViewById(R.id.rv_refund_detail_timeline);
        timelineView.setLayoutManager(new LinearLayoutManager(activity));
        refundStatusView = findViewById(R.id.tv_refund_status);
        failedReasonView = findViewById(R.id.tv_failed_reason);
        refundAmountView = findViewById(R.id.tv_refund_amount);
        refundExplainView = findViewById(R.id.tv_refund_explain);
        refundNumberView = findViewById(R.id.tv_refund_number);
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.showLoading(activity, getString(R.string.lib_loading));
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void loadFromIntent() {
        // A missing extra gives null, which is passed to the request unchecked; the show-order
        // screen, by contrast, skips empty numbers.
        String orderNum = getIntent().getStringExtra("ORDER_NUM");
        loadRefundDetail(orderNum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_refund_detail);

        // bindViews must run before the load starts, since the success callback writes into the
        // bound views.
        initTitle();
        bindViews();
        loadFromIntent();
    }
}
