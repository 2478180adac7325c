/*
 * Shows a two-button confirm dialog whose title, message, button texts and listeners are passed to
 * showConfirm. When the view is created, onViewCreated styles the window, looks up the views,
 * wires the buttons and fills in the texts, in that order, because the later steps use the fields
 * set by bindViews. Either button reports to its listener, if one is set, and then dismisses. A
 * button whose text is empty is hidden along with the divider.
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
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;

public class ConfirmDialog extends DialogFragment {
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    private View divider;

    private CharSequence title;
    private CharSequence content;
    private ConfirmListener confirmListener;
    private CharSequence confirmText;
    private CancelListener cancelListener;
    private CharSequence cancelText;

    /**
     * Touches outside do not close the dialog. The back key can still cancel it, and that path
     * calls neither listener.
     */
    private void configWindow() {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            window.setAttributes(lp);
        }
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Values are written to fields, not to arguments, so they exist only in this instance. The
     * returned dialog lets the caller dismiss it later.
     */
    public static ConfirmDialog showConfirm(AppCompatActivity activity, CharSequence title, CharSequence content,
                                            CharSequence cancelText, CancelListener cancelListener,
                                            CharSequence confirmText, ConfirmListener confirmListener) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.title = title;
        confirmDialog.content = content;
        confirmDialog.cancelText = cancelText;
        confirmDialog.cancelListener = cancelListener;
        confirmDialog.confirmText = confirmText;
        confirmDialog.confirmListener = confirmListener;
        confirmDialog.show(activity.getSupportFragmentManager(), "");
        return confirmDialog;
    }

    private void bindViews(View rootView) {
        this.rootView = rootView;
        titleView = rootView.findViewById(R.id.tv_title);
        contentView = rootView.findViewById(R.id.tv_content);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        divider = rootView.findViewById(R.id.v_divider);
    }

    /**
     * Each listener runs before dismiss, so it is called while the dialog is still showing and
     * receives this dialog.
     */
    private void bindListeners() {
        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onCancel(ConfirmDialog.this);
                }
                dismiss();
            }
        });

        confirmView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != confirmListener) {
                    confirmListener.onConfirm(ConfirmDialog.this);
                }
                dismiss();
            }
        });
    }

    /**
     * The divider is hidden if either button is missing. For example, empty cancelText with
     * confirmText "OK" leaves one full-width confirm button and no divider.
     */
    private void bindData() {
        titleView.setText(title);
        contentView.setText(content);

        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }

        if (TextUtils.isEmpty(confirmText)) {
            confirmView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            confirmView.setText(confirmText);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Texts and listeners are not saved, so a dialog rebuilt after the activity is recreated
        // closes itself instead of showing empty.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must come before the dialog gets its content view, which DialogFragment
        // does only after this method returns.
        Window window = this.getDialog().getWindow();
        if (null != window) {
            // The transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.jr_dialog_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configWindow needs the dialog that exists by now, and bindData needs the views from
        // bindViews, so this order is required.
        configWindow();
        bindViews(view);
        bindListeners();
        bindData();
    }

    public interface ConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    public interface CancelListener {
        void onCancel(ConfirmDialog dialog);
    }
}
