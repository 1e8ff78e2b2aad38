/*
 * One cell of the position page's funds header: a title and a value text view from its layout,
 * coloured from the current theme. The layout must be inflated before the views are looked up.
 * initViewColors can be called again to recolour the cell when the theme changes.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 持仓表头(资金信息)的一格
 */
public class OptionPositionHeaderItem extends BasePositionHeaderAdapter.HeaderItem {
    private TextView tvTitle;
    private TextView tvValue;

    public OptionPositionHeaderItem(Context context) {
        super(context);
        inflate(R.layout.pb_option_position_header_item);
        tvTitle = findViewById(R.id.tv_option_header_title);
        tvValue = findViewById(R.id.tv_option_header_value);
        // Runs only after both views are found, because initViewColors reads them.
        initViewColors();
    }

    @Override
    public TextView getTitleView() {
        return tvTitle;
    }

    @Override
    public TextView getValueView() {
        return tvValue;
    }

    @Override
    public void initViewColors() {
        tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        tvValue.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
    }
}
