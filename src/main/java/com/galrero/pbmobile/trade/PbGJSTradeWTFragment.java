/*
 * Gives PbTradeTableFragment the TABLE_WT table type and the gold WT page id; it has no logic of
 * its own.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 黄金交易-当日委托
 */
public class PbGJSTradeWTFragment extends PbTradeTableFragment {

    public PbGJSTradeWTFragment() {
        super(TABLE_WT, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT);
    }
}
