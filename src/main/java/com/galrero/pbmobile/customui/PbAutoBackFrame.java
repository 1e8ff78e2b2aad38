/*
 * A FrameLayout that finishes its hosting Activity when clicked. Every constructor leads to the
 * three-argument one, which installs the click listener.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 点击时结束所绑定的 Activity
 */

public class PbAutoBackFrame extends FrameLayout {
    public PbAutoBackFrame(@NonNull Context context) {
        this(context, null);
    }

    public PbAutoBackFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbAutoBackFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(view -> finishActivity(context, view));
    }

    /**
     * Only a context that is itself an Activity is finished; any other context makes the click do
     * nothing.
     */
    private static void finishActivity(@NonNull Context context, View view) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
