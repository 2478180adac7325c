/*
 * Base activity that stores its runtime class name and a reference to itself when created, and
 * registers with the shared ActivityStack. onDestroy unregisters it, so the stack holds an
 * activity only between these two callbacks.
 */
package com.sina.jr.newshare.lib.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sina.jr.newshare.lib.manager.ActivityStack;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds the concrete subclass name, not BaseActivity, because getClass is resolved at runtime.
     */
    protected String simpleName;
    protected AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.simpleName = this.getClass().getSimpleName();

        this.activity = this;

        // 添加到Activity栈
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        ActivityStack.getInstance().removeActivity(this);

        // Cleared after removal from the stack, so subclass code that runs after destruction sees
        // null here.
        this.activity = null;
    }
}
