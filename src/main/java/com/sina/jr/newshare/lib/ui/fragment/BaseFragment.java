/*
 * Builds each fragment's view inside a shared base layout with a toolbar and a content frame.
 * Subclasses supply content either as a layout id from getContentLayoutId or as a view from
 * createContentView, and then finish in setupContent. The built view is kept in rootView, so later
 * onCreateView calls return it without rebuilding. The toolbar setters do nothing when the layout
 * has no toolbar.
 */
package com.sina.jr.newshare.lib.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.ui.view.widget.JRToolbar;

public abstract class BaseFragment extends com.sina.jr.newshare.lib.base.BaseFragment {
    protected View rootView;

    private FrameLayout containerLayout;
    private FrameLayout contentLayout;
    private FrameLayout emptyLayout;
    private JRToolbar toolbar;

    private void inflateContent(LayoutInflater inflater, int layoutId) {
        // attachToRoot true puts the layout straight into the content frame and keeps its XML
        // layout parameters.
        inflater.inflate(layoutId, contentLayout, true);
    }

    private void addContentView(View contentView) {
        if (null != contentView) {
            contentLayout.addView(contentView);
        }
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        containerLayout = rootView.findViewById(R.id.fl_fragment_container);
        contentLayout = rootView.findViewById(R.id.fl_fragment_content);
        emptyLayout = rootView.findViewById(R.id.fl_fragment_empty);
    }

    /**
     * 0 means "no layout id", which makes onCreateView fall back to createContentView.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public void setRightMenuClickListener(View.OnClickListener listener) {
        if (null != toolbar) {
            toolbar.setRightMenuOnClickListener(listener);
        }
    }

    public void setToolbarTitle(CharSequence title) {
        if (null != toolbar) {
            toolbar.setToolbarTitle(title);
        }
    }

    public void setRightMenuText(String text) {
        if (null != toolbar) {
            toolbar.setRightMenuText(text);
        }
    }

    public void setToolbarMode(boolean showBack) {
        if (null != toolbar) {
            toolbar.setLeftMenuVisible(showBack);
        }
    }

    protected View createContentView() {
        return null;
    }

    protected abstract void setupContent();

    public void setToolbarVisible(boolean visible) {
        if (null != toolbar) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call reuses the cached view, so initViews and setupContent run once per
        // fragment instance, not once per view creation.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.jr_fragment_base, container, false);
            initViews();
            if (getContentLayoutId() != 0) {
                inflateContent(inflater, getContentLayoutId());
            } else {
                addContentView(createContentView());
            }
            // Runs after the content is in place, so subclasses can use findView here.
            setupContent();
        }
        return rootView;
    }
}
