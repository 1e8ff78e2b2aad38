/*
 * A TextView subclass that adds nothing and passes context and XML attributes straight through.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 应用内的文本控件
 */
public class PbTextView extends TextView {
    public PbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
