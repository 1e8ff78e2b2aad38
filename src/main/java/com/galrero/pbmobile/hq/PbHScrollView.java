/*
 * Horizontal scroll view that moves together with the other members of its group, measuring
 * position as distance from a default edge rather than as raw scrollX. With mDefaultAtEnd the
 * default is the right end, so scrolling that view 50 px left moves a left-default member 50 px to
 * the right. onScrollChanged passes the offset on to the group, and mSyncing stops it from echoing
 * back.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * T型报价的横向滚动区: 同组的滚动区一起滚动。认购侧默认靠右(贴近行权价), 认沽侧默认靠左,
 * 同组各滚动区离开默认位置的距离保持相同。
 */
public class PbHScrollView extends HorizontalScrollView {
    private boolean mDefaultAtEnd = false;
    private ArrayList<PbHScrollView> mGroup;
    /**
     * Set only while this view scrolls itself on the group's behalf, so its own onScrollChanged
     * does not broadcast again.
     */
    private boolean mSyncing = false;

    public PbHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setDefaultAtEnd(boolean atEnd) {
        mDefaultAtEnd = atEnd;
    }

    /**
     * 把这些滚动区编为一组, 一起滚动
     */
    public static void joinGroup(PbHScrollView... views) {
        ArrayList<PbHScrollView> group = new ArrayList<>();
        for (PbHScrollView v : views) {
            if (v != null) {
                group.add(v);
                // All members share the same list object; joining again replaces the group of
                // those views, and null entries are skipped.
                v.mGroup = group;
            }
        }
    }

    private int getMaxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Content width minus the visible inner width; for example, 800 px of content in a 300 px
        // view with no padding gives 500, and the result is never negative.
        int max = getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
        return Math.max(0, max);
    }

    /**
     * 离开默认位置的距离
     */
    private int getOffsetFromDefault() {
        // A right-default view measures from its maximum scroll, a left-default one from 0, so
        // both read 0 at their default position.
        return mDefaultAtEnd ? getMaxScrollX() - getScrollX() : getScrollX();
    }

    private void scrollToOffset(int offset) {
        int max = getMaxScrollX();
        // For a right-default view, offset 0 maps to max; for example, max 500 and offset 120 give
        // x = 380. The clamp covers members whose range is smaller than the offset.
        int x = mDefaultAtEnd ? max - offset : offset;
        x = Math.max(0, Math.min(max, x));
        if (x != getScrollX()) {
            // The flag is set around scrollTo because the resulting onScrollChanged must not be
            // forwarded to the group.
            mSyncing = true;
            scrollTo(x, getScrollY());
            mSyncing = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolls made for syncing are not forwarded, which ends the chain after one hop.
        if (mSyncing || mGroup == null) {
            return;
        }
        int offset = getOffsetFromDefault();
        for (PbHScrollView v : mGroup) {
            // Skips members that are in the middle of their own sync.
            if (v != this && !v.mSyncing) {
                v.scrollToOffset(offset);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 尺寸变化后回到默认位置(认购侧初始也要靠右)
        if (changed) {
            resetToDefaultPos();
        }
    }

    /**
     * 回到默认位置: 认购侧滚到最右, 认沽侧滚到最左
     */
    public void resetToDefaultPos() {
        scrollToOffset(0);
    }
}
