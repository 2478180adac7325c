/*
 * Renders one selectable goods row, with an image, a name and a selected marker, and reports taps
 * to the owning GoodsSelectAdapter. bindGoods stores the model so that the click listener, created
 * once in the constructor, passes the currently bound item to selectGoods. Selection state lives
 * on the model's isSelected flag and is only read here.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.model.GoodsSelectModel;
import com.sina.jr.newshare.common.model.MDeviceDetailModel;
import com.sina.jr.newshare.lib.config.UrlConfig;
import com.sina.jr.newshare.lib.image.ImageLoaderFacade;

public class GoodsSelectViewHolder extends RecyclerView.ViewHolder {

    private ImageView goodsImage;
    private ImageView selectTag;
    private TextView goodsName;
    private View rootView;
    private GoodsSelectAdapter selectListener;
    private GoodsSelectModel goods;

    public GoodsSelectViewHolder(View itemView, GoodsSelectAdapter adapter) {
        super(itemView);
        rootView = itemView;
        goodsImage = itemView.findViewById(R.id.iv_goods);
        selectTag = itemView.findViewById(R.id.iv_select_tag);
        goodsName = itemView.findViewById(R.id.tv_goods_name);
        selectListener = adapter;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectListener.selectGoods(goods);
            }
        });
    }

    public void bindGoods(GoodsSelectModel model) {
        // Both the wrapper and its nested device detail must be non-null before anything is bound
        // or stored.
        if (model != null && model.model != null) {
            goods = model;
            MDeviceDetailModel deviceDetail = model.model;
            // The image is loaded only for a non-empty relative path, which is prefixed with the
            // share base URL in the same way as the other adapters' images.
            if (!TextUtils.isEmpty(deviceDetail.img)) {
                ImageLoaderFacade.load(rootView.getContext(),
                        UrlConfig.getShareUrl() + deviceDetail.img, goodsImage);
            }
            // GONE rather than INVISIBLE, so the marker takes no layout space on an unselected
            // row.
            selectTag.setVisibility(goods.isSelected ? View.VISIBLE : View.GONE);
            // A null or empty name shows "--" instead.
            goodsName.setText(TextUtils.isEmpty(deviceDetail.device_name) ?
                    "--" : deviceDetail.device_name);
        }
    }
}
