/*
 * Toolbar frame that inflates a left icon, a title and a right text menu, then paints a fixed blue
 * background. On KitKat and later it pads its top by the status bar height, so its content starts
 * below that height. The public setters forward to the inflated child views.
 */
package com.sina.jr.newshare.lib.ui.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.util.DisplayUtils;

public class JRToolbar extends FrameLayout {

    private ImageView leftMenu;
    private TextView title;
    private TextView rightMenu;

    public JRToolbar(Context context) {
        this(context, null);
    }

    public JRToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupAppearance();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.jr_lay_base_toolbar, this);
        leftMenu = findViewById(R.id.iv_left_menu);
        title = findViewById(R.id.tv_title);
        rightMenu = findViewById(R.id.tv_right_menu);
    }


    private void setupAppearance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the top padding is set, and this call replaces any padding that came from XML.
            setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0);
        }

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_5f88f8));
    }


    public void setLeftMenuVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the icon keeps its space and the title does not shift.
        leftMenu.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLeftMenuOnClickListener(OnClickListener clickListener){
        leftMenu.setOnClickListener(clickListener);
    }

    public void setRightMenuOnClickListener(OnClickListener listener){
        rightMenu.setOnClickListener(listener);
    }

    public void setRightMenuText(String text) {
        // Null or empty text is ignored and never hides the menu; this is the only call that shows
        // it.
        if (!TextUtils.isEmpty(text)){
            rightMenu.setText(text);
            rightMenu.setVisibility(VISIBLE);
        }
    }

    public void setToolbarTitle(CharSequence title){
        this.title.setText(title);
    }
}
