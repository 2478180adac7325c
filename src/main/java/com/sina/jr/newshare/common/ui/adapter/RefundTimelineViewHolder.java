/*
 * Draws one step of a timeline: a status text, a date, and connector lines before and after an
 * icon. The caller passes the list size and this row's position so the first row hides its top
 * line and the last row hides its bottom line, joining the rows into one line.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.model.VMRefundDetailTimelineModel;

public class RefundTimelineViewHolder extends RecyclerView.ViewHolder {

    private View topLine;
    private View iconView;
    private View bottomLine;
    private TextView descriptionText;
    private TextView dateText;

    public RefundTimelineViewHolder(View itemView) {
        super(itemView);
        findViews();
    }

    private void findViews() {
        topLine = itemView.findViewById(R.id.v_timeline_top);
        iconView = itemView.findViewById(R.id.v_timeline_icon);
        bottomLine = itemView.findViewById(R.id.v_timeline_bottom);
        descriptionText = itemView.findViewById(R.id.tv_status_description);
        dateText = itemView.findViewById(R.id.tv_status_date);
    }

    public void bindItem(VMRefundDetailTimelineModel model, int totalCount, int position) {
        if (model != null) {
            // INVISIBLE keeps the line's space so the icons stay aligned. With totalCount 1 and
            // position 0, both lines are hidden. Null models leave the row as it was.
            topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            bottomLine.setVisibility(position == totalCount - 1 ? View.INVISIBLE : View.VISIBLE);
            descriptionText.setText(TextUtils.isEmpty(model.describe) ? "--" : model.describe);
            dateText.setText(TextUtils.isEmpty(model.date) ? "--" : model.date);
        }
    }
}
