/*
 * A LinearLayout subclass that adds nothing and passes context and XML attributes straight
 * through.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 应用内的线性布局
 */
public class PbLinearlayout extends LinearLayout {
    public PbLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
