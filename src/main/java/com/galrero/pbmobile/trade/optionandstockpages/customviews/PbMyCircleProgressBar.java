package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 转动的圆环, 加载中显示
 */
public class PbMyCircleProgressBar extends View {
    /**
     * One Paint is created once and reused for every frame, so onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int startAngle;

    public PbMyCircleProgressBar(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#3d7fdb"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        // The arc rectangle is inset by the stroke width on each side, so the ring stays inside
        // the view bounds.
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(rect, startAngle, 270, false, paint);
        // While the view is visible, each frame moves the 270-degree arc 30 degrees and schedules
        // the next frame 80 ms later. That is 12 frames, or about 0.96 s, per turn. Once the view
        // is not VISIBLE, no further frame is scheduled, and the spinning starts again only when
        // something invalidates the view.
        if (getVisibility() == VISIBLE) {
            startAngle = (startAngle + 30) % 360;
            postInvalidateDelayed(80);
        }
    }
}
