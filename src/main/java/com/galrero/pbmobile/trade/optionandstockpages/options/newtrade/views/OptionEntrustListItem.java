/*
 * One row of the option order list, inflated from its layout by BaseListItem. It keeps the cancel
 * button so that the adapter can attach the cancel click for each row.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;

/**
 * 期权委托列表的一行: 列格子, 撤单按钮, 展开后的额外信息
 */
public class OptionEntrustListItem<C extends Context> extends BaseOptionAndStockAdapter.BaseListItem {
    private View cancelBtn;

    public OptionEntrustListItem(C context) {
        super(context, R.layout.pb_option_entrust_list_item);
        cancelBtn = findViewById(R.id.btn_option_cancel);
    }

    public View getCancelBtn() {
        return cancelBtn;
    }
}
