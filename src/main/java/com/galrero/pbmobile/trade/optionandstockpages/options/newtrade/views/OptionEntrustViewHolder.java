/*
 * Today's option orders page, which sets the list order. Sort type 0 orders by order time, newest
 * first. Type 1 puts cancellable orders first and keeps newest-first order within each group.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.Comparator;

import net.minidev.json.JSONObject;

/**
 * 期权当日委托页面: 委托列表, 排序按钮(时间倒序 / 可撤在前)
 */
public class OptionEntrustViewHolder<C extends Context> extends OptionSortListViewHolder {
    /** 委托时间 */
    public static final String FIELD_TIME = "158";
    /** 委托状态 */
    public static final String FIELD_STATUS = "156";

    public OptionEntrustViewHolder(C context) {
        super(context, R.layout.pb_qq_trade_weituo_view);
    }

    /**
     * A missing time becomes the empty string, which compares below any time, so such orders sort
     * last.
     */
    private static String timeOf(JSONObject o) {
        String t = o.getAsString(FIELD_TIME);
        return t == null ? "" : t;
    }

    @Override
    protected void applySortType(int type) {
        // The operands are reversed for newest first, and comparison is by string. For example,
        // "101500" sorts before "093000", which matches time order only while all times share one
        // fixed-width format.
        Comparator<JSONObject> byTime = (o1, o2) -> timeOf(o2).compareTo(timeOf(o1));
        if (type == 0) {
            comparator = byTime;
            sortView.setText("时间排序");
        } else {
            // 可撤单的在前, 其余按时间倒序
            comparator = (o1, o2) -> {
                boolean c1 = PbDataTools.isCDStatusEnabled(o1.getAsString(FIELD_STATUS));
                boolean c2 = PbDataTools.isCDStatusEnabled(o2.getAsString(FIELD_STATUS));
                if (c1 != c2) {
                    return c1 ? -1 : 1;
                }
                return byTime.compare(o1, o2);
            };
            sortView.setText("可撤在前");
        }
    }
}
