/*
 * Hosts a tab bar in which each tab is paired by index with a fragment that MainTabs creates.
 * Selecting a tab turns its icon and text blue and shows its fragment; unselecting turns them grey
 * and hides the fragment. Fragments are added to the container only the first time they are shown,
 * and after that they are hidden and shown rather than replaced. onCreate registers the tab
 * listener before it adds the tabs. TabLayout selects the first tab added, so the first fragment
 * is shown through that same listener.
 */
package com.sina.jr.newshare.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.factory.MainTabs;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;

public class MainActivity extends CommonBaseActivity {

    /**
     * Holds one fragment per tab, at the same index as the tab and as the MainTabs icon and title
     * arrays.
     */
    private Fragment[] fragments;

    private TabLayout tabLayout;

    public static Intent newIntent(Context context) {
        // A null context gives a null intent, not an exception.
        return context == null ? null : new Intent(context, MainActivity.class);
    }

    private void findViews() {
        tabLayout = findViewById(R.id.tl);
    }

    private void hideFragment(Fragment fragment) {
        // A fragment that has never been shown is not yet in the fragment manager, so there is
        // nothing to hide.
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    // Shows an already added fragment, otherwise adds it to the container
    private void showFragment(Fragment fragment, String tag) {
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            // On the first show the fragment is added to the container with its tab title as tag.
            // commitAllowingStateLoss lets the commit go ahead after state has been saved instead
            // of throwing.
            getSupportFragmentManager().beginTransaction().add(R.id.fl, fragment, tag).commitAllowingStateLoss();
        }
    }

    private void setListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection and unselection both go through updateTab, which restyles the tab view
                // and toggles its fragment.
                MainActivity.this.updateTab(tab.getCustomView(), tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                MainActivity.this.updateTab(tab.getCustomView(), tab.getPosition(), false);
            }

            // Tapping the current tab again does nothing, so its fragment stays as it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void updateTabFragment(int position, boolean selected) {
        if (selected) {
            // The tag is the resolved title string, not the resource id.
            showFragment(fragments[position], getResources().getString(MainTabs.tabTitles[position]));
        } else {
            hideFragment(fragments[position]);
        }
    }

    private void updateTabView(View tabView, int position, boolean selected) {
        if (selected) {
            setTabIconAndColor(tabView, MainTabs.tabIconsBlue[position], R.color.blue_5f88f8);
        } else {
            setTabIconAndColor(tabView, MainTabs.tabIconsGrey[position], R.color.grey_999999);
        }
    }

    private void initTabs() {
        fragments = MainTabs.createTabFragments();
        for (int i = 0; i < fragments.length; i++) {
            // Every tab starts with its grey icon. The selection event that follows recolors the
            // selected one, so the MainTabs arrays must be at least as long as fragments.
            tabLayout.addTab(tabLayout.newTab().setCustomView(MainTabs.createTabView(this, MainTabs.tabIconsGrey[i], MainTabs.tabTitles[i])));
        }
    }

    public void setTabIconAndColor(View tabView, int iconId, int colorId) {
        ((ImageView) tabView.findViewById(R.id.iv_tab_image)).setImageResource(iconId);
        ((TextView) tabView.findViewById(R.id.tv_tab_text)).setTextColor(ContextCompat.getColor(activity, colorId));
    }

    public void updateTab(View view, int position, boolean selected) {
        updateTabView(view, position, selected);
        updateTabFragment(position, selected);
    }

    /**
     * Does nothing if called before onCreate has found the tab layout, if the position is at or
     * past the tab count, or if the tab is already selected. Otherwise tab.select() fires the
     * listener as a normal tap would.
     */
    public void selectTab(int position) {
        if (tabLayout != null) {
            if (position < tabLayout.getTabCount()) {
                if (tabLayout.getSelectedTabPosition() != position) {
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.app_activity_main, false);
        findViews();
        setListeners();
        // This must run after setListeners, because the automatic selection of the first tab is
        // what shows the first fragment.
        initTabs();
    }
}
