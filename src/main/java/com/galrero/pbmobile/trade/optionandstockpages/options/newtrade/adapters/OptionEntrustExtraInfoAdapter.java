/*
 * Adapter for the grid of extra fields shown when an option order row is expanded. The field list
 * comes from the entrust extra config in OptionListConfigs, and the base class renders every field
 * except "129".
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权委托展开后的额外信息
 */
public class OptionEntrustExtraInfoAdapter extends BaseExtraInfosAdapter {

    public OptionEntrustExtraInfoAdapter(Context context, GridView gv, JSONObject data) {
        super(context, gv, data);
    }

    @Override
    protected JSONArray getConfig() {
        return OptionListConfigs.getInstance().getEntrustExtraJson();
    }

    @Override
    protected CharSequence getStringFromField(JSONObject item, String info) {
        // Field "129" is formatted by OptionStockUtils.getPrice from the whole row. Every other
        // field keeps the base formatting.
        if ("129".equals(info)) {
            return OptionStockUtils.getPrice(item);
        }
        return super.getStringFromField(item, info);
    }
}
