/*
 * Application class that runs the base setup, then initNetwork and initWeChat, once per process
 * start.
 */
package com.sina.jr.newshare.module;

import com.sina.jr.newshare.lib.base.BaseApplication;

public class NewShareApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        initNetwork();
        initWeChat();
    }
}
