/*
 * Supplies the header grid for the options position list. It reads
 * OptionListConfigs.getPositionJson(), the same config OptionPositionAdapter uses for its rows, so
 * the header columns follow the row columns. Header text comes from the base getContentFromField,
 * and each cell is an OptionPositionHeaderItem.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionPositionHeaderItem;

import net.minidev.json.JSONArray;

/**
 * 期权持仓Header
 */
public class OptionPostionHeaderAdapter extends BasePositionHeaderAdapter<OptionPositionHeaderItem> {

    public OptionPostionHeaderAdapter(Context context, GridView gv) {
        super(context, gv);
    }

    @Override
    protected JSONArray getJSONConfig() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    /**
     * Only delegates, so header labels are exactly what the base class derives from the config.
     */
    @Override
    protected CharSequence getContentFromField(String info) {
        return super.getContentFromField(info);
    }

    @Override
    protected OptionPositionHeaderItem getItemViewHolder(Context context) {
        return new OptionPositionHeaderItem(context);
    }
}
