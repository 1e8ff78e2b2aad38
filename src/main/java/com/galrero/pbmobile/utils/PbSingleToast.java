/*
 * Cancels the previous Toast before creating a new one, so quick messages replace each other. It
 * uses the application context, or the app instance when context is null.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一时间只显示一个 Toast：新的提示替换正在显示的
 */
public class PbSingleToast {
    private static Toast toast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        Context ctx = context != null ? context.getApplicationContext() : com.galrero.pbmobile.PbMobileApplication.getInstance();
        toast = Toast.makeText(ctx, text, duration);
        return toast;
    }
}
