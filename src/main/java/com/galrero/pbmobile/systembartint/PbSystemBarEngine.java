/*
 * Holds one activity and colours its status bar on request; it does nothing before Android 5.0 or
 * when the activity has no window.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class PbSystemBarEngine {
    private final Activity activity;

    public PbSystemBarEngine(Activity activity) {
        this.activity = activity;
    }

    /**
     * 把状态栏设为给定颜色值（ARGB）
     */
    public void setStatusBarByColorValue(int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // With the translucent-status flag set, the colour is not drawn, and the window must draw
        // system bar backgrounds for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
