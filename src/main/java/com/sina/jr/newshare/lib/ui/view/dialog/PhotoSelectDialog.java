/*
 * Shows a bottom sheet with photo, camera and cancel choices. showPhotoSelect stores the two
 * listeners and shows the dialog. When the view is created, the window is docked to the bottom at
 * full width with the bottom animation. Each choice then calls its listener, if one is set, and
 * closes the dialog.
 */
package com.sina.jr.newshare.lib.ui.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;

public class PhotoSelectDialog extends DialogFragment {
    private View rootView;
    private TextView photoView;
    private TextView cameraView;
    private TextView cancelView;

    private View.OnClickListener photoListener;
    private View.OnClickListener cameraListener;

    private void configWindow() {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            // Gravity bottom, full width and wrap-content height make the dialog a sheet along the
            // bottom edge, animated by BottomDialogAnim.
            lp.windowAnimations = R.style.BottomDialogAnim;
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public static void showPhotoSelect(AppCompatActivity activity, View.OnClickListener photoListener, View.OnClickListener cameraListener) {
        // A null activity shows nothing; null listeners are allowed and just close the dialog when
        // chosen.
        if (null != activity) {
            PhotoSelectDialog dialog = new PhotoSelectDialog();
            dialog.photoListener = photoListener;
            dialog.cameraListener = cameraListener;
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    private void bindViews(View rootView) {
        this.rootView = rootView;
        photoView = rootView.findViewById(R.id.tv_photo);
        cameraView = rootView.findViewById(R.id.tv_camera);
        cancelView = rootView.findViewById(R.id.tv_cancle);
    }

    private void bindCancel() {
        // Cancel uses a plain click listener, so unlike the other two buttons it has no
        // debouncing.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener is called before dismiss and receives the tapped TextView, not the dialog.
     */
    private void bindListeners() {
        photoView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != photoListener) {
                    photoListener.onClick(v);
                }
                dismiss();
            }
        });

        cameraView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != cameraListener) {
                    cameraListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return inflater.inflate(R.layout.jr_dialog_photo_select, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configWindow();
        bindViews(view);
        // Cancel is bound before the two choices, but both steps depend only on the views found by
        // bindViews.
        bindCancel();
        bindListeners();
    }
}
