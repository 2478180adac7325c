/*
 * Shows order cards in a RecyclerView, binding each VMOrderModel into an OrderViewHolder and
 * showing "--" for blank values. The status text maps the numeric order status to one of three
 * labels. The action button is enabled and styled orange only for two specific button labels;
 * otherwise it is disabled, with red text on white. Button clicks open either the order detail
 * screen or the supplementary contract screen by order number, while the detail link always opens
 * the detail screen. setOrders either appends a page or replaces the list.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.model.VMOrderModel;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.module.order.detail.OrderDetailActivity;
import com.sina.jr.newshare.module.order.modify.SupplementaryContractActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Order cards. fromSearch is passed on to every screen opened from a card.
 */
public class OrderAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * When non-null, the caller's list itself is held, so setOrders writes into that list.
     */
    private List<VMOrderModel> orders;

    private boolean fromSearch;

    public OrderAdapter(Context context, boolean fromSearch, List<VMOrderModel> orders) {
        this.context = context;
        this.fromSearch = fromSearch;
        this.orders = orders == null ? new ArrayList<VMOrderModel>() : orders;
    }

    public OrderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.app_lay_order_card, parent, false));
    }

    /**
     * Groups status codes: 0 and 2 share one label; 1, 3, 4, 5 and 7 share a second; 6 and 8 share
     * a third. Any other code, such as 9, gives an empty string.
     */
    private String getOrderStatusText(int status) {
        String text = "";
        switch (status) {
            case 0:
            case 2:
                text = "\u5f85\u4ed8\u6b3e";
                break;

            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
                text = "\u5df2\u4ed8\u6b3e\u5df2\u5230\u8d26";
                break;

            case 6:
            case 8:
                text = "\u5df2\u5173\u95ed";
                break;
        }
        return text;
    }

    public void bindViewHolder(final OrderViewHolder holder, int position) {
        final VMOrderModel order = orders.get(position);
        if (order != null) {
            holder.nameView.setText(TextUtils.isEmpty(order.name) ? "--" : order.name);
            holder.statusView.setText(getOrderStatusText(order.orderStatus));
            // Each present value is formatted through a string resource that takes the value as
            // its argument.
            holder.orderNumberView.setText(TextUtils.isEmpty(order.orderNumber) ? "--" : context.getString(R.string.lib_order_number_, order.orderNumber));
            holder.phoneView.setText(TextUtils.isEmpty(order.phoneNumber) ? "--" : context.getString(R.string.lib_phone_number_, order.phoneNumber));
            holder.createTimeView.setText(TextUtils.isEmpty(order.createDate) ? "--" : context.getString(R.string.lib_handle_time_, order.createDate));
            holder.statusButton.setText(TextUtils.isEmpty(order.orderStatusBtn) ? "" : order.orderStatusBtn);
            // Only these two button labels make the button active. The click handler below
            // branches on the same two labels, so a new action label must be added in both places.
            if ("\u53bb\u652f\u4ed8".equals(order.orderStatusBtn) || "\u8865\u5f55\u5408\u7ea6".equals(order.orderStatusBtn)) {
                holder.statusButton.setEnabled(true);
                holder.statusButton.setTextColor(Color.parseColor("#FFFFFF"));
                holder.statusButton.setBackgroundResource(R.drawable.sp_bg_ff8800_radius_2);
            } else {
                holder.statusButton.setEnabled(false);
                holder.statusButton.setTextColor(Color.parseColor("#FF0000"));
                holder.statusButton.setBackgroundResource(R.color.white_ffffff);
            }
            // Listeners are set again on every bind because holders are recycled, and each
            // listener captures the order for this position.
            holder.statusButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (order.orderStatusBtn.equals("\u53bb\u652f\u4ed8")) {
                        context.startActivity(OrderDetailActivity.createIntent(context, order.orderNumber, fromSearch));
                    } else if (order.orderStatusBtn.equals("\u8865\u5f55\u5408\u7ea6")) {
                        context.startActivity(SupplementaryContractActivity.createIntent(context, order.orderNumber, fromSearch));
                    }
                }
            });
            holder.detailButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    context.startActivity(OrderDetailActivity.createIntent(context, order.orderNumber, fromSearch));
                }
            });
        }
    }

    /**
     * With clear false this appends, as for paging; with clear true it replaces the list. A null
     * list changes nothing, even when clear is true.
     */
    public void setOrders(List<VMOrderModel> orders, boolean clear) {
        if (orders == null) {
            return;
        }
        if (clear) {
            this.orders.clear();
        }
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Looks up the card's views once at creation, so binding does no view lookups.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        // 姓名
        private TextView nameView;

        // 订单状态
        private TextView statusView;

        // 订单编号
        private TextView orderNumberView;

        // 手机号
        private TextView phoneView;

        // 下单时间
        private TextView createTimeView;

        /**
         * Action button whose label, enabled state and colors are set from orderStatusBtn on each
         * bind.
         */
        private TextView statusButton;

        /**
         * Link that opens the order detail screen for any order.
         */
        private TextView detailButton;

        public OrderViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.statusView = itemView.findViewById(R.id.tv_order_status);
            this.orderNumberView = itemView.findViewById(R.id.tv_order_number);
            this.phoneView = itemView.findViewById(R.id.tv_phone_number);
            this.createTimeView = itemView.findViewById(R.id.tv_create_time);
            this.statusButton = itemView.findViewById(R.id.tv_order_status_btn);
            this.detailButton = itemView.findViewById(R.id.tv_check_detail);
        }
    }


}
