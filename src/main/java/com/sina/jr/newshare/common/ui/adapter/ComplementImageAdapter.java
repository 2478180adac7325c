/*
 * Shows a list of image strings in a RecyclerView, one inflated complement-image row per entry.
 * setItems replaces the adapter's own list and redraws everything. The framework callbacks
 * onCreateViewHolder and onBindViewHolder only delegate to createItemHolder and bindViewHolder,
 * which hand each string to ComplementViewHolder.bindImage.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sina.jr.newshare.R;

import java.util.ArrayList;
import java.util.List;

public class ComplementImageAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Owned by the adapter: setItems copies the entries in, so later changes to the caller's list
     * don't show until setItems is called again.
     */
    private List<String> items;

    public ComplementImageAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public ComplementViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ComplementViewHolder(LayoutInflater.from(context).inflate(R.layout.app_lay_complement_image, parent, false));
    }

    public void bindViewHolder(final ComplementViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        holder.bindImage(items.get(position));
    }

    /**
     * A null argument leaves the list empty rather than keeping the old entries.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ComplementViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

}
