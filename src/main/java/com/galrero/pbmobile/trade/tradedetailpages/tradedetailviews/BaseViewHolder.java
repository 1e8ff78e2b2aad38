/*
 * Base for trade page views. A subclass calls inflate in its constructor to create rootView, and
 * findViewById then looks up children inside it.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 交易页面视图的基类: 持有根视图, 子类在构造里用inflate取布局
 */
public abstract class BaseViewHolder {
    protected Context mContext;
    public View rootView;

    public BaseViewHolder(Context context) {
        mContext = context;
    }

    protected View inflate(int layoutId) {
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied
        // until the view is added to a parent.
        rootView = LayoutInflater.from(mContext).inflate(layoutId, null);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        // Returns null before inflate. The cast is unchecked, so a wrong target type fails at the
        // caller's assignment.
        return rootView == null ? null : (V) rootView.findViewById(id);
    }

    /**
     * 主题变化时重设颜色
     */
    public void initViewColors() {
    }
}
