/*
 * Shows a remote image in a full-width dialog and closes it when the image is tapped.
 * showImageMagnification stores the image path and shows the dialog. When the view is created, the
 * window is sized, the image view is found and given its click handler, and the image is loaded
 * into it.
 */
package com.sina.jr.newshare.lib.ui.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.config.UrlConfig;
import com.sina.jr.newshare.lib.image.ImageLoaderFacade;

public class ImageMagnificationDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private ImageView imageView;

    private String imageUrl;

    private void configWindow() {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            // Full screen width with wrap-content height, so the dialog is as tall as the loaded
            // image.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public static void showImageMagnification(AppCompatActivity activity, String imageUrl) {
        // A null activity or url shows nothing and reports nothing to the caller.
        if (null != activity && null != imageUrl) {
            ImageMagnificationDialog dialog = new ImageMagnificationDialog();
            dialog.imageUrl = imageUrl;
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    private void bindViews(View rootView) {
        this.rootView = rootView;
        imageView = rootView.findViewById(R.id.iv_magnification);
    }

    private void loadImage() {
        // An empty path skips loading and leaves the image view as the layout defines it.
        if (!TextUtils.isEmpty(imageUrl)) {
            // imageUrl is a path appended to the share base URL; for example, base "B" and path
            // "/p.png" load "B/p.png".
            ImageLoaderFacade.load(rootView.getContext(),UrlConfig.getShareUrl() + imageUrl, imageView);
        }

    }

    private void bindListeners() {
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the image close the dialog; touches outside follow the dialog's default
        // cancel behaviour.
        if (v == imageView) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.jr_dialog_image_magnification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configWindow();
        bindViews(view);
        bindListeners();
        loadImage();
    }
}
