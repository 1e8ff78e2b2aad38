/*
 * Base for the option position and order pages. It inflates the given layout, finds the list and
 * the sort toggle, and keeps the current comparator. Subclasses supply the two comparators in
 * applySortType. A click flips between type 0 and type 1 and hands the new comparator to the
 * registered listener, which must re-sort the list itself.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Comparator;

import net.minidev.json.JSONObject;

/**
 * 期权持仓/委托页面共有的列表(lv_option_list)和排序按钮(tv_option_sort, 点击在两种排序间切换)
 */
public abstract class OptionSortListViewHolder extends BaseViewHolder {

    /**
     * Called only after a toggle click, never for the initial type 0 set in the constructor.
     */
    public interface OnComparatorChangedListener {
        void onComparatorChanged(Comparator<JSONObject> comparator);
    }

    private PbOverScrollListView contentList;
    protected TextView sortView;
    protected Comparator<JSONObject> comparator;
    private int sortType;
    private OnComparatorChangedListener listener;

    protected OptionSortListViewHolder(Context context, int layoutId) {
        super(context);
        inflate(layoutId);
        contentList = findViewById(R.id.lv_option_list);
        sortView = findViewById(R.id.tv_option_sort);
        // applySortType runs here, inside the base constructor, before the subclass's fields are
        // initialised. Implementations may therefore only use sortView and comparator from this
        // class.
        setSortType(0);
        sortView.setOnClickListener(v -> {
            // The current type flips, 0 to 1 and 1 to 0.
            setSortType(sortType == 0 ? 1 : 0);
            if (listener != null) {
                listener.onComparatorChanged(comparator);
            }
        });
        initViewColors();
    }

    /**
     * 设置comparator和排序按钮的文字, type为0或1
     */
    protected abstract void applySortType(int type);

    private void setSortType(int type) {
        sortType = type;
        applySortType(type);
    }

    /**
     * Lets the owner sort with the comparator from the constructor, which no listener call
     * reports.
     */
    public Comparator<JSONObject> getComparator() {
        return comparator;
    }

    public void setComparatorChangedListener(OnComparatorChangedListener listener) {
        this.listener = listener;
    }

    public PbOverScrollListView getContentList() {
        return contentList;
    }

    public void setAdapter(BaseOptionAndStockAdapter adapter) {
        contentList.setAdapter(adapter);
    }

    @Override
    public void initViewColors() {
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        sortView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
    }
}
