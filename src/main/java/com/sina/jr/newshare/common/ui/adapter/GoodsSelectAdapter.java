/*
 * Lists goods for single selection, mixing goods rows (view type 1) with an optional trailing
 * "other goods" row (view type 2). The constructor and setGoods build the rows through buildItems,
 * which caps the goods at five. refreshItems instead lists every good and re-marks the one
 * remembered in selectedGoods. selectGoods records the chosen good, updates the isSelected flags
 * on the wrapped rows, tells the GoodsSelectListener and redraws. onCreateViewHolder passes the
 * adapter itself to each holder it creates.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.model.GoodsSelectModel;
import com.sina.jr.newshare.common.model.MDeviceDetailModel;
import com.sina.jr.newshare.common.model.VMTypeModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsSelectAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * When non-null, the caller's list is kept as is, so setGoods clears and refills that same
     * list.
     */
    private List<MDeviceDetailModel> goods;

    private List<VMTypeModel> items;

    /**
     * Compared by reference against goods entries; null means nothing is selected.
     */
    private MDeviceDetailModel selectedGoods;

    private GoodsSelectListener listener;

    public GoodsSelectAdapter(Context context, List<MDeviceDetailModel> goods, GoodsSelectListener listener) {
        this.context = context;
        this.goods = goods == null ? new ArrayList<MDeviceDetailModel>() : goods;
        this.listener = listener;
        this.items = new ArrayList<>();
        buildItems();
    }

    // shows at most five goods, followed by an "other goods" entry when there are more
    private void buildItems() {
        items.clear();
        if (goods == null || goods.isEmpty()) {
            return;
        }
        // Example: with 8 goods, rows 0 to 4 are goods and row 5 is the other-goods entry, 6 rows
        // in all. With 3 goods there are 3 rows and no extra entry.
        for (int i = 0; i < Math.min(5, goods.size()); i++) {
            GoodsSelectModel model = new GoodsSelectModel(goods.get(i), false);
            items.add(new VMTypeModel(model, 1));
        }

        if (goods.size() > 5) {
            items.add(new VMTypeModel(null, 2));
        }
    }

    /**
     * Rebuilds the rows from the whole goods list, with no five-item cap and no other-goods entry.
     * It marks the row whose good is the same object as selectedGoods.
     */
    public void refreshItems() {
        items.clear();
        for (int i = 0; i < goods.size(); i++) {
            MDeviceDetailModel item = goods.get(i);
            boolean selected = selectedGoods != null && selectedGoods == item;
            items.add(new VMTypeModel(new GoodsSelectModel(item, selected), 1));
        }
        notifyDataSetChanged();
    }

    public void selectGoods(GoodsSelectModel model) {
        // Selecting the already selected good returns early, so the listener fires only on a
        // change.
        if (model == null || model.model == null || selectedGoods == model.model) {
            return;
        }
        selectedGoods = model.model;
        for (VMTypeModel item : items) {
            if (item == null || !(item.data instanceof GoodsSelectModel)) {
                continue;
            }

            // Matches the wrapper object itself, not its good. A model passed in must therefore be
            // one of the wrappers currently in items for its row to show as selected.
            if (item.data == model) {
                ((GoodsSelectModel) item.data).isSelected = true;
            } else {
                ((GoodsSelectModel) item.data).isSelected = false;
            }
        }

        if (listener != null) {
            listener.onGoodsSelected(selectedGoods);
        }
        notifyDataSetChanged();
    }

    public void setGoods(List<MDeviceDetailModel> goods) {
        if (goods == null) {
            return;
        }
        // Selection is dropped because buildItems creates every row unselected.
        this.selectedGoods = null;
        this.goods.clear();
        this.goods.addAll(goods);
        buildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsSelectViewHolder) {
            GoodsSelectViewHolder viewHolder = (GoodsSelectViewHolder) holder;
            // The cast holds because only type-1 rows, which carry a GoodsSelectModel, get a
            // GoodsSelectViewHolder.
            GoodsSelectModel item = (GoodsSelectModel) items.get(position).data;
            viewHolder.bindGoods(item);
        } else if (holder instanceof SimpleClickViewHolder) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new GoodsSelectViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.app_lay_select_goods, parent, false), this);
                break;

            case 2:
                holder = new SimpleClickViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.app_lay_other_goods, parent, false), this);
                break;

            // Unknown view types fall back to the goods row layout.
            default:
                holder = new GoodsSelectViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.app_lay_select_goods, parent, false), this);
                break;
        }
        return holder;
    }

    public interface GoodsSelectListener {
        void onGoodsSelected(MDeviceDetailModel model);
    }

}
