package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Stand-in for Android-PickerView (not served by any registry here): the bottom dialog both pickers
 * show, a bar with "取消" (tag "cancel"), the title and "确定" (tag "submit") over the picker's own
 * content. Confirm reports the choice and dismisses; cancel only dismisses.
 */
public abstract class BasePickerView {

    public static final String TAG_CANCEL = "cancel";
    public static final String TAG_SUBMIT = "submit";

    protected final PickerOptions mPickerOptions;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
    }

    /** The view that lets the user choose, built when the picker is shown. */
    protected abstract View createContentView();

    /** Hands the current choice to the listener. */
    protected abstract void returnData();

    public void show() {
        final LinearLayout root = new LinearLayout(mPickerOptions.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mPickerOptions.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = createButton("取消", TAG_CANCEL, mPickerOptions.textColorCancel);
        TextView title = new TextView(mPickerOptions.context);
        title.setText(mPickerOptions.textContentTitle);
        title.setGravity(Gravity.CENTER);
        if (mPickerOptions.textSizeTitle > 0) title.setTextSize(mPickerOptions.textSizeTitle);
        if (mPickerOptions.textColorTitle != 0) title.setTextColor(mPickerOptions.textColorTitle);
        TextView submit = createButton("确定", TAG_SUBMIT, mPickerOptions.textColorConfirm);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        root.addView(createContentView());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });

        // The picker is always shown as a Dialog here, while the library's BasePickerView adds the
        // picker to the activity's decor view unless it is set up as a dialog.
        dialog = new Dialog(mPickerOptions.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private TextView createButton(String text, String tag, int color) {
        TextView button = new TextView(mPickerOptions.context);
        button.setText(text);
        button.setTag(tag);
        int padding = dp(15);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        if (mPickerOptions.textSizeSubmitCancel > 0) button.setTextSize(mPickerOptions.textSizeSubmitCancel);
        if (color != 0) button.setTextColor(color);
        return button;
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mPickerOptions.context.getResources().getDisplayMetrics());
    }
}
