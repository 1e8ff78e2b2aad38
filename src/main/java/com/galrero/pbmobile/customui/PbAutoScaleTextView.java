/*
 * A TextView that shrinks its font so its longest line fits the view width. It searches between a
 * minimum size and the size the view had when constructed. A text change rescales against the
 * current width, and so does a change in width.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbAutoScaleTextView extends TextView {

    /**
     * Read from the style, with a default of 10 px.
     */
    private float minTextSize;

    private Paint paint;

    /**
     * The upper bound, captured once in the constructor, so the view's own later setTextSize calls
     * never raise it.
     */
    private float originalTextSize;

    public PbAutoScaleTextView(Context context) {
        this(context, null);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PbAutoScaleTextView,
                defStyle, 0);
        minTextSize = arr.getDimension(R.styleable.PbAutoScaleTextView_minTextSize, 10f);
        arr.recycle();
        originalTextSize = getTextSize();
    }

    /**
     * Set the lower text size limit
     *
     * @param minTextSize minimum text size in pixels
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    private void autoScaleText(String text, int textWidth) {
        if (textWidth <= 0 || null == text || text.length() == 0) {
            return;
        }

        // The line with the most characters wins, the first one on ties. Lines are compared by
        // count, not by measured width.
        if (text.contains("\n")) {
            int maxlen = -1, index = 0;
            String strs[] = text.split("\n");
            for (int i = 0; i < strs.length; i++) {
                if (maxlen < strs[i].length()) {
                    maxlen = strs[i].length();
                    index = i;
                }
            }

            text = strs[index] + "\n";
        }

        int availableTextWidth = textWidth;
        //compute drawables
        Drawable[] drawables = this.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            // Indices 0 and 2 of getCompoundDrawables are the left and right drawables, which take
            // horizontal space.
            if (null != drawables[i] && (0 == i || 2 == i)) {
                availableTextWidth -= drawables[i].getIntrinsicWidth();
            }
        }
        availableTextWidth -= getPaddingLeft() + getPaddingRight() + getCompoundDrawablePadding();

        paint.set(this.getPaint());

        float min = minTextSize;
        float max = originalTextSize;
        float middle;
        // Halves the range until it is within 0.5 px, keeping in min the largest size found
        // narrower than the space. For example, min 10 and max 30 try 20 (fits, min 20), then 25
        // (too wide, max 25), and so on. If even minTextSize is too wide, min stays at
        // minTextSize.
        while (max - min > 0.5f) {
            middle = (max + min) / 2;
            paint.setTextSize(middle);
            if (paint.measureText(text) >= availableTextWidth) {
                max = middle;
            } else {
                min = middle;
            }
        }

        // The searched values are pixels, so the unit is set to px.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth is 0 before layout, so autoScaleText returns early; onSizeChanged scales once a
        // width exists.
        autoScaleText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height-only changes do not rescale.
        if (w != oldw) {
            autoScaleText(getText().toString(), w);
        }
    }
}
