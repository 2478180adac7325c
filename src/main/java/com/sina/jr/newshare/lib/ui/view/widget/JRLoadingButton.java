/*
 * Button-like frame holding a label and a progress bar inside a root row, styled from XML
 * attributes. The constructor reads the attributes, then inflates, then applies them, because
 * applyStyle needs both the stored values and the found views. The progress bar starts hidden. The
 * enabled flag picks one of two background drawables for the root.
 */
package com.sina.jr.newshare.lib.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.util.DisplayUtils;

public class JRLoadingButton extends FrameLayout {

    private TextView textView;

    private ProgressBar progressBar;
    private LinearLayout root;
    /**
     * Pixel size, as read by getDimensionPixelSize.
     */
    private int textSize;
    private int textColor;
    private String text;
    private boolean enabled;

    public JRLoadingButton(Context context) {
        this(context, null);
    }

    public JRLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews();
        applyStyle();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.jr_lay_loading_button, this);
        root = findViewById(R.id.ll_root);
        progressBar = findViewById(R.id.pb);
        textView = findViewById(R.id.tv);
    }

    /**
     * The defaults are 16sp converted to pixels, white text, and enabled true. The typed array is
     * recycled once every value has been read.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.JRLoadingButton);
        text = typedArray.getString(R.styleable.JRLoadingButton_lb_text);
        int defTextSize = DisplayUtils.sp2px(getContext(), 16.0F);
        textSize = typedArray.getDimensionPixelSize(R.styleable.JRLoadingButton_lb_textSize, defTextSize);
        textColor = typedArray.getColor(R.styleable.JRLoadingButton_lb_textColor, Color.WHITE);
        enabled = typedArray.getBoolean(R.styleable.JRLoadingButton_lb_enable, true);
        typedArray.recycle();
    }

    private void applyStyle() {
        textView.setText(text);
        // TextView.setTextSize reads its argument as sp, so the stored pixel size is converted
        // back through px2sp.
        textView.setTextSize(DisplayUtils.px2sp(getContext(), textSize));
        textView.setTextColor(textColor);
        progressBar.setVisibility(GONE);
        setEnable(enabled);
    }

    /**
     * Sets the frame's enabled state and swaps the root background; the label and progress bar are
     * left unchanged.
     */
    public void setEnable(boolean enabled) {
        setEnabled(enabled);
        root.setBackgroundResource(enabled ? R.drawable.sp_bg_5f88f8_radius_4 : R.drawable.sp_bg_795f88f8_radius_4);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * The value goes straight to TextView.setTextSize, so it is read as sp, unlike the pixel size
     * taken from the lb_textSize attribute.
     */
    public void setTextSize(int textSize) {
        textView.setTextSize(textSize);
    }
}
