/*
 * Singleton registry of live activities. PbBaseActivity adds itself on create and removes itself
 * on destroy, and the registry is used to find the top page, close every page or end the process.
 */
package com.galrero.pbmobile;

import android.app.Activity;

import java.util.Stack;

/**
 * 已打开的 Activity 栈：当前页面、结束全部页面、退出应用
 */
public class PbActivityStack {
    private static PbActivityStack instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private PbActivityStack() {
    }

    public static synchronized PbActivityStack getInstance() {
        if (instance == null) {
            instance = new PbActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates and null are ignored, so each activity appears at most once.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 当前页面（最后加入栈的 Activity），栈空时为 null
     */
    public Activity currentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 结束栈中全部页面并清空栈
     */
    public void finishAllActivity() {
        // Works on a copy and clears the stack first, so removeActivity calls made while pages
        // finish do not change the collection being iterated.
        Stack<Activity> copy = new Stack<>();
        copy.addAll(activityStack);
        activityStack.clear();
        for (Activity activity : copy) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：结束全部页面，再结束进程，下次启动从头开始（调用处的参数不影响退出）
     */
    public void AppExit(boolean isBackground) {
        finishAllActivity();
        // Reset before killProcess, because nothing after that call runs in this process.
        PbMobileApplication.APP_STATUS = 0;
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
