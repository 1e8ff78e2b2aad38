/*
 * Gives PbTradeTableFragment the TABLE_CC table type and the gold CC page id; it has no logic of
 * its own.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 黄金交易-持仓
 */
public class PbGJSTradeChiCangFragment extends PbTradeTableFragment {

    public PbGJSTradeChiCangFragment() {
        super(TABLE_CC, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CC);
    }
}
