/*
 * Holds a single expanded/collapsed flag for a list header and calls the listener only when the
 * flag actually flips. The list reports its gestures here after attach, so repeated expand or
 * collapse calls from scrolling cost nothing. The flag starts as expanded.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

/**
 * 记录列表表头(资金信息)的展开/收起状态, 状态变化时通知监听者
 */
public class PbOverScrollViewHelper {

    public interface OnExpandStateChangedListener {
        void onExpanded();

        void onCollapsed();
    }

    private boolean expanded = true;
    private OnExpandStateChangedListener listener;

    public PbOverScrollViewHelper(OnExpandStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        // A second expand while already expanded does nothing, so onExpanded fires once per
        // change. collapse follows the same rule for onCollapsed.
        if (!expanded) {
            expanded = true;
            if (listener != null) {
                listener.onExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            if (listener != null) {
                listener.onCollapsed();
            }
        }
    }

    /**
     * 让列表把上拉/下拉报给本helper
     */
    public void attach(PbOverScrollListView listView) {
        if (listView != null) {
            listView.setOverScrollHelper(this);
        }
    }
}
