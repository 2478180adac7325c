/*
 * Holds a row with no bound data that forwards any tap on the whole item to the adapter's
 * refreshItems, with the adapter supplied at construction.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;


public class SimpleClickViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private GoodsSelectAdapter selectListener;

    public SimpleClickViewHolder(View itemView, GoodsSelectAdapter adapter) {
        super(itemView);
        rootView = itemView;
        selectListener = adapter;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectListener.refreshItems();
            }
        });
    }
}
