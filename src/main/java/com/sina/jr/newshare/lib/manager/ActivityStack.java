/*
 * Singleton registry of live activities kept in one static Stack. BaseActivity's onCreate and
 * onDestroy feed it. Callers can read the most recently pushed activity or finish every activity
 * of an exact class, and finishing also removes the entry.
 */
package com.sina.jr.newshare.lib.manager;

import android.app.Activity;

import java.util.Stack;
import java.util.Vector;

public class ActivityStack {

    /**
     * Static, so it is the same list whichever instance is used; the top is the last activity
     * pushed.
     */
    private static final Stack<Activity> activityStack = new Stack<>();

    private ActivityStack() {
    }

    /**
     * The holder class creates INSTANCE on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    public static ActivityStack getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the live stack itself, typed as its Vector superclass, so a caller's changes alter
     * the registry.
     */
    public static Vector<Activity> getActivities() {

        return activityStack;
    }

    public void push(Activity activity) {

        if (activity != null) {
            activityStack.add(activity);
        }
    }

    public void finishAllOf(Class<?> cls) {

        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);

            // Matches the exact class only; subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {

                // finishActivity removes the entry before calling finish, so the later elements
                // shift left into index i.
                finishActivity(activity);
                // 当前元素已移出栈，下标回退以免跳过下一个
                i--;
            }
        }
    }

    public void removeActivity(Activity activity) {

        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 获取当前activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {

        // peek throws EmptyStackException when no activity is registered.
        return activityStack.peek();
    }

    /**
     * 结束 Activity
     */
    public void finishActivity(Activity activity) {

        if (activity != null) {
            removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * 静态内部类实现单例
     */
    private static class SingletonHolder {

        private static final ActivityStack INSTANCE = new ActivityStack();
    }
}
