/*
 * Grid adapter for the extra details of an expanded list row. Subclasses supply a JSONArray of
 * configs; each cell shows the config's name, a colon and the row value under its subscriptionInfo
 * key, passed through BaseOptionAndStockAdapter.mapConfigValue. The row data is fixed at
 * construction. The grid passed in is set to two columns, which
 * BaseOptionAndStockAdapter.fitGridHeight reads to size the grid.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 列表行展开后的额外信息(名称: 值), 按配置显示在GridView里
 */
public abstract class BaseExtraInfosAdapter extends BaseAdapter {
    protected Context c;
    protected JSONObject data;

    public BaseExtraInfosAdapter(Context context, GridView gv, JSONObject data) {
        this.c = context;
        this.data = data;
        if (gv != null) {
            gv.setNumColumns(2);
        }
    }

    protected abstract JSONArray getConfig();

    protected CharSequence getStringFromField(JSONObject item, String info) {
        String value = item == null ? null : item.getAsString(info);
        // A missing row or a missing key shows "--".
        return value == null ? "--" : value;
    }

    @Override
    public int getCount() {
        JSONArray config = getConfig();
        // A null config gives an empty grid.
        return config == null ? 0 : config.size();
    }

    @Override
    public Object getItem(int position) {
        return getConfig().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView; its size, colour and text are reset on every call.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(c);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        JSONObject config = (JSONObject) getItem(position);
        String name = config.getAsString("name");
        String info = config.getAsString("subscriptionInfo");
        // A config without a name shows only the value.
        tv.setText((name == null ? "" : name + ": ")
                + BaseOptionAndStockAdapter.mapConfigValue(config, getStringFromField(data, info)));
        return tv;
    }
}
