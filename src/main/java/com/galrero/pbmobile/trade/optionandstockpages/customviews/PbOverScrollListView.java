/*
 * Turns scroll movements of a list into expand and collapse calls on a PbOverScrollViewHelper.
 * Overscroll must be allowed, because overScrollBy is where pulling down past the top is seen. The
 * scroll listener and the overScrollBy override do nothing until a helper is set.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表在顶部继续下拉时展开表头, 向上滚动离开顶部时收起(由PbOverScrollViewHelper记录状态)
 */
public class PbOverScrollListView extends ListView {
    private PbOverScrollViewHelper helper;

    public PbOverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header collapses as soon as the first item has scrolled off screen. This is
                // checked on every scroll callback, and the helper ignores repeat calls.
                if (helper != null && firstVisibleItem > 0) {
                    helper.collapse();
                }
            }
        });
    }

    public void setOverScrollHelper(PbOverScrollViewHelper helper) {
        this.helper = helper;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only drag-driven overscroll counts, because isTouchEvent is false for fling overscroll.
        // A negative deltaY (pulling down) while row 0 is showing expands the header. Any positive
        // deltaY collapses it.
        if (helper != null && isTouchEvent) {
            if (deltaY < 0 && getFirstVisiblePosition() == 0) {
                helper.expand();
            } else if (deltaY > 0) {
                helper.collapse();
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
