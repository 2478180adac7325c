/*
 * Shows refund timeline steps in a RecyclerView, one row per VMRefundDetailTimelineModel.
 * setTimeline copies the given steps into the adapter's own list and redraws. Binding passes each
 * row its step, the total step count and its index, through RefundTimelineViewHolder.bindItem.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.model.VMRefundDetailTimelineModel;

import java.util.ArrayList;
import java.util.List;

public class RefundTimelineAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<VMRefundDetailTimelineModel> timeline;

    public RefundTimelineAdapter(Context context) {
        this.context = context;
        this.timeline = new ArrayList<>();
    }

    public RefundTimelineViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new RefundTimelineViewHolder(LayoutInflater.from(context).inflate(R.layout.app_lay_item_refund_detail_timeline, parent, false));
    }

    public void bindViewHolder(RefundTimelineViewHolder holder, int position) {
        if (holder != null) {
            // Example: with three steps, the rows receive (step, 3, 0), (step, 3, 1) and (step, 3,
            // 2).
            holder.bindItem(this.timeline.get(position), this.timeline.size(), position);
        }
    }

    /**
     * A null argument empties the timeline instead of keeping the old steps.
     */
    public void setTimeline(List<VMRefundDetailTimelineModel> timeline) {
        this.timeline.clear();
        if (timeline != null) {
            this.timeline.addAll(timeline);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return timeline.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RefundTimelineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

}
