/*
 * Draws an intraday chart of an option and its underlying as two lines inside a framed area, each
 * scaled by its own percentage move from its base price. The caller passes the latest records
 * through updateData, which supply the title and the base, then calls updateAllView to redraw. The
 * point arrays are read from PbGlobalData on every draw. The x axis is split into 240 slots, so a
 * partial day fills only the left part.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 分时走势: 期权和它的标的两条线(各按自己的涨跌幅缩放), 数据取自PbGlobalData的走势数组
 */
public class PbTrendLineView extends View {
    /** 一个交易日的分钟数, 横轴按它等分 */
    private static final int MINUTES_OF_DAY = 240;

    /**
     * Fixed at construction; each flag controls both the title part and the line for that
     * instrument.
     */
    private final boolean drawOption;
    private final boolean drawStock;

    private final Paint optionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PbStockRecord optionRecord;
    private PbStockRecord stockRecord;

    /** drawVolume不用: 不画成交量 */
    public PbTrendLineView(Context context, boolean isLandscape, boolean drawOption, boolean drawStock, boolean drawVolume) {
        super(context);
        this.drawOption = drawOption;
        this.drawStock = drawStock;
        optionPaint.setStyle(Paint.Style.STROKE);
        optionPaint.setStrokeWidth(3);
        stockPaint.setStyle(Paint.Style.STROKE);
        stockPaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Text size also sets the chart's top edge at 1.5 times this size, which leaves room for
        // the title.
        textPaint.setTextSize(isLandscape ? 22 : 28);
        initViewColors();
    }

    public void initViewColors() {
        PbThemeManager theme = PbThemeManager.getInstance();
        optionPaint.setColor(theme.getColorById("c_1_1"));
        stockPaint.setColor(theme.getColorById("c_1_7"));
        gridPaint.setColor(theme.getColorById("c_3_1"));
        textPaint.setColor(theme.getGeneralTextColor());
        setBackgroundColor(theme.getColorById("c_4_1"));
    }

    /**
     * 期权和标的的最新行情(标题和涨跌幅的基准)
     */
    public void updateData(PbStockRecord option, PbStockRecord stock) {
        optionRecord = option;
        stockRecord = stock;
    }

    public void updateAllView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // A view that has not been laid out yet has zero size and draws nothing.
        if (w == 0 || h == 0) {
            return;
        }
        // For example, portrait size 28 puts the frame top at 42 px; the bottom sits 4 px above
        // the view edge.
        float top = textPaint.getTextSize() * 1.5f;
        float bottom = h - 4;
        canvas.drawRect(0, top, w - 1, bottom, gridPaint);
        // The middle line marks the base price, because drawLine centers each series on it.
        canvas.drawLine(0, (top + bottom) / 2, w, (top + bottom) / 2, gridPaint);

        StringBuilder title = new StringBuilder();
        if (drawOption && optionRecord != null) {
            title.append(optionRecord.ContractName).append(' ').append(optionRecord.formatPrice(optionRecord.HQRecord.nLastPrice));
        }
        if (drawStock && stockRecord != null) {
            title.append("  ").append(stockRecord.ContractName).append(' ').append(stockRecord.formatPrice(stockRecord.HQRecord.nLastPrice));
        }
        canvas.drawText(title.toString(), 4, textPaint.getTextSize(), textPaint);

        // The underlying is drawn first, so the option line paints over it.
        if (drawStock) {
            drawLine(canvas, PbGlobalData.getInstance().getTrendStockDataArray(), stockRecord, stockPaint, w, top, bottom);
        }
        if (drawOption) {
            drawLine(canvas, PbGlobalData.getInstance().getTrendDataArray(), optionRecord, optionPaint, w, top, bottom);
        }
    }

    private static double baseOf(ArrayList<PbTrendRecord> points, PbStockRecord record) {
        // Previous close is preferred. Without a positive one, the first point's price becomes the
        // base, and an empty array gives 0, which drawLine treats as nothing to draw.
        if (record != null && record.HQRecord.nPreClose > 0) {
            return record.HQRecord.nPreClose;
        }
        return points.isEmpty() ? 0 : points.get(0).now;
    }

    private void drawLine(Canvas canvas, ArrayList<PbTrendRecord> points, PbStockRecord record, Paint paint,
                          int w, float top, float bottom) {
        if (points == null || points.isEmpty()) {
            return;
        }
        double base = baseOf(points, record);
        if (base <= 0) {
            return;
        }
        // 纵轴以基准价为中线, 按最大偏离幅度上下对称
        double maxRatio = 0;
        for (PbTrendRecord p : points) {
            // Largest absolute move relative to the base; for example, base 2.0 with points 1.9
            // and 2.2 gives max(0.05, 0.1) = 0.1.
            maxRatio = Math.max(maxRatio, Math.abs(p.now / base - 1));
        }
        if (maxRatio == 0) {
            // A flat series would divide by zero, so it gets a 1% range and is drawn on the middle
            // line.
            maxRatio = 0.01;
        }
        float mid = (top + bottom) / 2;
        float half = (bottom - top) / 2;
        // At least 240 slots keeps x proportional to elapsed minutes; more points than that are
        // compressed to fit the width.
        int count = Math.max(points.size(), MINUTES_OF_DAY);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // Multiplies before dividing in float; for example, point 120 of 240 on a 480 px view
            // lands at x = 240.
            float x = (float) i * w / count;
            // A move of +maxRatio reaches the top and -maxRatio the bottom; with maxRatio 0.1 and
            // half 100, a point at +5% sits 50 px above the middle.
            float y = (float) (mid - (points.get(i).now / base - 1) / maxRatio * half);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
