/*
 * Stores the application context in a static field during onCreate. It also gives subclasses two
 * setup steps, for the network layer and for WeChat registration, which run only if a subclass
 * calls them.
 */
package com.sina.jr.newshare.lib.base;

import android.app.Application;
import android.content.Context;

import com.sina.jr.newshare.lib.network.jr.NetworkConfig;
import com.sina.jr.newshare.lib.network.jr.NetworkManager;
import com.sina.jr.newshare.lib.wechat.WeChatHelper;

public abstract class BaseApplication extends Application {

    /**
     * Set only in onCreate, so it is null before the application has been created.
     */
    private static Context appContext;

    @Override
    public void onCreate() {

        super.onCreate();

        appContext = this;
    }

    protected void initNetwork() {

        // Uses the application context, not an activity, for the network configuration.
        NetworkManager.initialize(new NetworkConfig.Builder()
                .setContext(getApplicationContext())
                .build());
    }

    protected void initWeChat() {

        WeChatHelper.registerApp(this);
    }
}
