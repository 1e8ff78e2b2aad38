/*
 * Option position page: a grid header of funds cells above the shared sortable list. Sort type 0
 * uses PbOptionTradeUtils' default order, and type 1 orders by profit and loss, highest first.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.widget.GridView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;

/**
 * 期权持仓页面: 资金表头, 持仓列表, 排序按钮(默认 / 按盈亏)
 */
public class OptionPositionViewHolder extends OptionSortListViewHolder {
    private GridView headerGridView;

    public OptionPositionViewHolder(Context context) {
        super(context, R.layout.pb_qq_trade_chicang_view);
        headerGridView = findViewById(R.id.gv_option_position_header);
    }

    @Override
    protected void applySortType(int type) {
        if (type == 0) {
            comparator = PbOptionTradeUtils.getDefaultComparator();
            sortView.setText("默认排序");
        } else {
            // 按盈亏从高到低
            comparator = (o1, o2) -> Double.compare(PbSTD.StringToDouble(o2.getAsString("141")),
                    PbSTD.StringToDouble(o1.getAsString("141")));
            sortView.setText("盈亏排序");
        }
    }

    public GridView getHeaderGridView() {
        return headerGridView;
    }

    /**
     * This overload fills the header grid. The list's adapter goes through the inherited
     * setAdapter, which takes a BaseOptionAndStockAdapter.
     */
    public void setAdapter(BasePositionHeaderAdapter adapter) {
        headerGridView.setAdapter(adapter);
    }
}
