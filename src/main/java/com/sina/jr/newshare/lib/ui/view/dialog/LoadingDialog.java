/*
 * Shows a loading indicator with an optional message that the user cannot close. It cannot be
 * cancelled by a tap outside or the back key, and the background is not dimmed. Both showing and
 * dismissing allow state loss, so they do not throw after the activity has saved its state. The
 * caller keeps the returned instance and must call dismiss to remove it.
 */
package com.sina.jr.newshare.lib.ui.view.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;

public class LoadingDialog extends DialogFragment {
    private String message;
    private View rootView;
    private TextView messageView;

    private void configWindow() {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            // A dim of 0 leaves the screen behind the dialog undimmed.
            lp.dimAmount = 0.f;
            window.setAttributes(lp);
        }
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Returns null for a null activity, so callers must check before dismissing.
     */
    public static LoadingDialog showLoading(AppCompatActivity activity, String message) {
        if (null == activity) {
            return null;
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.message = message;
        // Added through a transaction with commitAllowingStateLoss, rather than show, so it works
        // even after onSaveInstanceState.
        activity.getSupportFragmentManager().beginTransaction().add(loadingDialog, "").commitAllowingStateLoss();
        return loadingDialog;
    }

    private void bindViews(View rootView) {
        this.rootView = rootView;
        messageView = rootView.findViewById(R.id.tv_message);
    }

    private void disableBackKey() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void bindData() {
        // A null or empty message hides the text, leaving only the indicator.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public void dismiss() {
        // Uses the state-loss variant, so dismissing after onSaveInstanceState does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.jr_lay_loading_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configWindow();
        bindViews(view);
        disableBackKey();
        bindData();
    }
}
