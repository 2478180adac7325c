/*
 * Shows a settings screen whose only action, logout, clears the stored user, opens the login
 * screen and then finishes every tracked activity except LoginActivity instances, this one
 * included.
 */
package com.sina.jr.newshare.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.manager.ActivityStack;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.module.login.LoginActivity;

/**
 * 设置
 */
public class SettingActivity extends CommonBaseActivity {
    private TextView logoutView;

    public static Intent newIntent(Context context) {
        return context == null ? null : new Intent(context, SettingActivity.class);
    }

    private void initTitle() {
        setToolbarTitleRes(R.string.lib_setting);
    }

    private void bindViews() {
        logoutView = findViewById(R.id.tv_logout);
    }

    private void bindListeners() {
        logoutView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                logout();
            }
        });
    }

    private void logout() {
        // Cleared first, so the session is already empty when the login screen is opened.
        UserSession.clearUser(activity);

        Navigator.openLogin(activity);
        // The loop variable hides the activity field; LoginActivity instances are skipped so any
        // login screen is kept, while this screen and all the others are finished.
        for (Activity activity : ActivityStack.getActivities()) {
            if (!(activity instanceof LoginActivity)) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_setting);

        initTitle();
        bindViews();
        bindListeners();
    }
}
