/*
 * Shows one image in a list row and opens an enlarged view of it when tapped. bindImage stores the
 * relative path and loads it with the share base URL prefixed. The click listener is set once in
 * the constructor and reads the stored path at tap time, so it uses whichever path was bound last.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.lib.config.UrlConfig;
import com.sina.jr.newshare.lib.image.ImageLoaderFacade;
import com.sina.jr.newshare.lib.ui.view.dialog.ImageMagnificationDialog;

public class ComplementViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private View itemRoot;

    private String imagePath;

    public ComplementViewHolder(View itemView) {
        super(itemView);
        itemRoot = itemView;
        imageView = itemView.findViewById(R.id.iv_complement_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the item view's context, so the row must be inflated with an
                // AppCompatActivity context or a tap throws ClassCastException.
                ImageMagnificationDialog.showImageMagnification(
                        (AppCompatActivity) itemRoot.getContext(), imagePath);
            }
        });
    }

    public void bindImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            imagePath = path;
            ImageLoaderFacade.load(itemRoot.getContext(), UrlConfig.getShareUrl() + path, imageView);
        }
    }
}
