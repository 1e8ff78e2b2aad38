/*
 * Draws one line of text straight onto the canvas and shrinks the font until the text fits the
 * view. Changing the text, size or gravity reruns layoutText, which sets the textX and textY
 * drawing position; color changes only update the paint. The ...AndInvalidateNow variants also
 * request a redraw; the others wait for a later draw. Layout needs the bounds from onSizeChanged.
 * onDraw lays the text out lazily while both coordinates are still 0.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.galrero.pbmobile.R;

public class MySimpleTextView extends View {

    /**
     * Starts empty rather than null so applyText can compare with equals.
     */
    private String text = "";
    private int textColor;
    private float textSize;
    private int gravity;
    /**
     * Both stay 0 until layoutText succeeds; onDraw treats 0,0 as not laid out yet.
     */
    private float textX;
    private float textY;

    /**
     * Covers the whole view; set only in onSizeChanged.
     */
    private Rect bounds;
    private int defaultTextColor;
    Paint paint;

    /**
     * Gravity and a text size resource are supplied by the caller; the color defaults to
     * pb_color17.
     */
    public MySimpleTextView(Context context, int gravity, @DimenRes int textSizeResId) {
        super(context);
        this.gravity = gravity;
        this.textSize = context.getResources().getDimension(textSizeResId);
        defaultTextColor = context.getResources().getColor(R.color.pb_color17);
        initPaint();
    }

    public MySimpleTextView(Context context) {
        this(context, null);
    }

    public MySimpleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Constructors used from layouts center the text at pb_font_3 size.
     */
    public MySimpleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.gravity = Gravity.CENTER;
        this.textSize = context.getResources().getDimension(R.dimen.pb_font_3);
        defaultTextColor = context.getResources().getColor(R.color.pb_color17);
        initPaint();
    }

    public String getText() {
        return text;
    }

    public void updateTextColor(@ColorInt int textColor) {
        applyTextColor(textColor, false);
    }

    public void updateTextColorAndInvalidateNow(@ColorInt int textColor) {
        applyTextColor(textColor, true);
    }

    /**
     * A color change does not affect size, so no layout is redone.
     */
    private void applyTextColor(@ColorInt int textColor, boolean invalidateNow) {
        this.textColor = textColor;
        paint.setColor(textColor);
        if (invalidateNow) {
            invalidate();
        }
    }

    public void updateText(String text) {
        applyText(text, false);
    }

    public void updateTextAndInvalidateNow(String text) {
        applyText(text, true);
    }

    private void applyText(String text, boolean invalidateNow) {
        // Equal text skips measuring.
        if (!this.text.equals(text)) {
            this.text = text;
            layoutText();
        }
        if (invalidateNow) {
            invalidate();
        }
    }

    public void updateTextSize(@DimenRes int sizeResId) {
        applyTextSize(sizeResId, false);
    }

    public void updateTextSizeAndInvalidateNow(@DimenRes int sizeResId) {
        applyTextSize(sizeResId, true);
    }

    /**
     * getDimension converts the resource to pixels, which is what the paint expects.
     */
    private void applyTextSize(@DimenRes int sizeResId, boolean invalidateNow) {
        this.textSize = getResources().getDimension(sizeResId);
        paint.setTextSize(this.textSize);
        layoutText();
        if (invalidateNow) {
            invalidate();
        }
    }


    public void updateTextGravity(int gravity)
    {
        applyGravity(gravity, false);
    }

    public void updateTextGravityAndInvalidate(int gravity)
    {
        applyGravity(gravity, true);
    }

    private void applyGravity(int gravity, boolean invalidateNow) {
        this.gravity = gravity;
        layoutText();
        if (invalidateNow) {
            invalidate();
        }
    }

    /**
     * Does nothing until onSizeChanged has set bounds. Starting from the configured size, the
     * font shrinks by 2 px until the text is strictly narrower and shorter than the view, stopping
     * above 10 px (a size of 10 px or less is measured once and kept). For example: 30, 28, 26.
     * Each layout starts again from the configured size, so a shorter text after a longer one
     * grows back.
     */
    private void layoutText() {
        if (text == null || bounds == null) {
            return;
        } else {
            Rect textRect = new Rect();

            // init paint text size and use to measure text size, try to make it fit the view bounds
            float textSize = this.textSize > 0f ? this.textSize : paint.getTextSize();
            Paint.FontMetrics metrics = null;
            int width = 0;
            int height = 0;
            for (; textSize > 10f || metrics == null; textSize -= 2f) {
                paint.setTextSize(textSize);
                width = (int) paint.measureText(text);
                metrics = paint.getFontMetrics();
                height = (int) (metrics.descent - metrics.ascent);
                if (width < bounds.width() && height < bounds.height()) {
                    break;
                }
            }

            // Places a width by height box inside the bounds by gravity; only its left edge is
            // used.
            Gravity.apply(gravity, width, height, bounds, textRect);

            //here use float, because if devide, it will lose accuracy
            textX = textRect.left;
            // Vertical position ignores gravity and centers on the font box. With a height of 100,
            // top -30 and bottom 8: (100 - 8 - 30) / 2 + 30 = 61. The paint keeps the last size
            // tried, which is the size drawn.
            textY = ((getMeasuredHeight() - metrics.bottom + metrics.top) / 2) - metrics.top;
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(defaultTextColor);
        paint.setAntiAlias(true);
        // Left alignment makes textX the left edge of the text.
        paint.setTextAlign(Paint.Align.LEFT);
        if(0f != textSize)
        {
            paint.setTextSize(textSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // No layout is run here, so a resized view keeps the old position until a setter runs or
        // the coordinates are still 0 at draw time.
        bounds = new Rect(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Covers setters that ran before bounds existed, when layoutText returned early.
        if (textX == 0f && textY == 0f) {
            layoutText();
        }

        if (text != null && paint != null) {
            canvas.drawText(text, textX, textY, paint);
        }
    }
}
