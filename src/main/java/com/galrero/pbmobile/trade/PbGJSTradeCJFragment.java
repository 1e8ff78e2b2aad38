/*
 * Gives PbTradeTableFragment the TABLE_CJ table type and the gold CJ page id; it has no logic of
 * its own.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 黄金交易-当日成交
 */
public class PbGJSTradeCJFragment extends PbTradeTableFragment {

    public PbGJSTradeCJFragment() {
        super(TABLE_CJ, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CJ);
    }
}
