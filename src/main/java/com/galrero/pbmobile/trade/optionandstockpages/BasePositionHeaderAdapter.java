/*
 * Shows the cells of the money header above a position list as a grid of three columns. Each JSON
 * config entry that has a "headerInfo" key becomes one cell, with the "headerName" value as its
 * title. Cell values come from two places: the floating-gain and total-money strings pushed in
 * through setFloatingGainAndTotalMoney, or a field of the moneyInfo object set through
 * setMoneyInfo. Both setters call notifyDataSetChanged, so the grid redraws after each update.
 * Subclasses supply the config array and the view holder that each cell uses.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 持仓列表上方的资金信息: 配置中带headerInfo的项, 显示headerName和资金字段的值;
 * headerInfo为"fdyk"是浮动盈亏, "zzc"是总资产(由持仓计算)
 */
public abstract class BasePositionHeaderAdapter<H extends BasePositionHeaderAdapter.HeaderItem> extends BaseAdapter {
    public static final String INFO_FLOATING_GAIN = "fdyk";
    public static final String INFO_TOTAL_MONEY = "zzc";

    /**
     * The stored context is used only to build new cell view holders in getView.
     */
    protected Context c;
    protected JSONObject moneyInfo;
    protected String floatingGain;
    protected String totalMoney;
    /**
     * This list is filled once, on the first call to getHeaderConfigs. After that the cache is
     * kept, so later changes to what getJSONConfig returns do not change the cells.
     */
    private ArrayList<JSONObject> headerConfigs;

    public BasePositionHeaderAdapter(Context context, GridView gv) {
        this.c = context;
        if (gv != null) {
            // A null grid is allowed; the column count is then left to whoever lays out the grid.
            gv.setNumColumns(3);
        }
    }

    /**
     * 表头的一格: 名称和值
     */
    public static abstract class HeaderItem extends BaseViewHolder {
        public HeaderItem(Context context) {
            super(context);
        }

        public abstract TextView getTitleView();

        public abstract TextView getValueView();
    }

    protected abstract JSONArray getJSONConfig();

    protected abstract H getItemViewHolder(Context context);

    private ArrayList<JSONObject> getHeaderConfigs() {
        // An entry with no "headerInfo" key is skipped. For example, three position columns of
        // which only one has headerInfo give a header of one cell.
        if (headerConfigs == null) {
            headerConfigs = new ArrayList<>();
            JSONArray configs = getJSONConfig();
            // A null config array gives an empty header, and getCount is 0.
            if (configs != null) {
                for (Object o : configs) {
                    JSONObject config = (JSONObject) o;
                    if (config.getAsString("headerInfo") != null) {
                        headerConfigs.add(config);
                    }
                }
            }
        }
        return headerConfigs;
    }

    public void setMoneyInfo(JSONObject item) {
        moneyInfo = item;
        notifyDataSetChanged();
    }

    public void setFloatingGainAndTotalMoney(String gain, String total) {
        floatingGain = gain;
        totalMoney = total;
        notifyDataSetChanged();
    }

    /**
     * 一格的内容, 没有数据时显示"--"
     */
    protected CharSequence getContentFromField(String info) {
        String value = null;
        // Example: for "fdyk" with floatingGain still null, the method returns "--". Any other key
        // is looked up in moneyInfo, and it also falls back to "--" while moneyInfo has not been
        // set.
        if (INFO_FLOATING_GAIN.equals(info)) {
            value = floatingGain;
        } else if (INFO_TOTAL_MONEY.equals(info)) {
            value = totalMoney;
        } else if (moneyInfo != null) {
            value = moneyInfo.getAsString(info);
        }
        return value == null ? "--" : value;
    }

    @Override
    public int getCount() {
        return getHeaderConfigs().size();
    }

    @Override
    public Object getItem(int position) {
        return getHeaderConfigs().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H item;
        // A recycled view is reused only if its tag is a HeaderItem. Any other view is replaced by
        // a new holder whose root view carries the holder as its tag.
        if (convertView == null || !(convertView.getTag() instanceof HeaderItem)) {
            item = getItemViewHolder(c);
            convertView = item.rootView;
            convertView.setTag(item);
        } else {
            item = (H) convertView.getTag();
        }
        JSONObject config = (JSONObject) getItem(position);
        item.getTitleView().setText(config.getAsString("headerName"));
        item.getValueView().setText(getContentFromField(config.getAsString("headerInfo")));
        return convertView;
    }
}
