/*
 * Wraps each subclass layout in a shared base layout that holds a toolbar and a content frame, and
 * makes the status bar transparent. The window flags are set in onCreate before the subclass
 * supplies its layout. Either setContentView override then inflates the base layout, puts the
 * subclass view into the content frame, finds the toolbar and hooks its left button to
 * onBackPressed. The toolbar setters take effect only after that wrapping; until then the toolbar
 * field is null and they do nothing.
 */
package com.sina.jr.newshare.lib.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.ui.view.widget.JRToolbar;

public abstract class BaseActivity extends com.sina.jr.newshare.lib.base.BaseActivity {
    private FrameLayout containerLayout;
    private FrameLayout contentLayout;
    private FrameLayout emptyLayout;
    private JRToolbar toolbar;

    /**
     * On KitKat the status bar is made translucent. From Lollipop that flag is cleared again and
     * replaced by a full-screen layout with a transparent bar color. In both cases content draws
     * beneath the status bar.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = this.getWindow()
                    .getAttributes();
            attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21以上用透明底
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void attachContentView(View contentView) {
        // Goes to the parent class on purpose: calling this class's setContentView(int) would
        // inflate and wrap again, recursing without end.
        super.setContentView(R.layout.jr_activity_base);

        toolbar = findViewById(R.id.toolbar);
        containerLayout = findViewById(R.id.fl_container);
        contentLayout = findViewById(R.id.fl_content);
        emptyLayout = findViewById(R.id.fl_empty);

        contentLayout.addView(contentView);
    }

    /**
     * Must run after attachContentView, because until the toolbar is looked up
     * setLeftMenuClickListener sees null and binds nothing.
     */
    private void bindBackButton() {
        setLeftMenuClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setToolbarTitleRes(int resId) {
        if (null != this.toolbar) {
            toolbar.setToolbarTitle(getString(resId));
        }
    }

    /**
     * With showToolbar false the layout goes straight to the parent class and skips the wrapper,
     * so no toolbar is found here and the toolbar setters stay no-ops.
     */
    protected void setContentLayout(int resId, boolean showToolbar) {
        if (showToolbar) {
            setContentView(resId);
        } else {
            super.setContentView(resId);
        }
    }

    protected void setLeftMenuClickListener(View.OnClickListener listener) {
        if (null != this.toolbar) {
            this.toolbar.setLeftMenuOnClickListener(listener);
        }
    }

    public void setRightMenuClickListener(View.OnClickListener listener) {
        if (null != this.toolbar) {
            this.toolbar.setRightMenuOnClickListener(listener);
        }
    }

    public void setRightMenuText(String string) {
        if (null != this.toolbar) {
            this.toolbar.setRightMenuText(string);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the flags are in place before a subclass calls
        // setContentView.
        setStatusBarTransparent();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the root's own layout_ sizes are not applied;
        // FrameLayout.addView then gives it default match_parent width and height.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        attachContentView(view);
        bindBackButton();
    }
}
