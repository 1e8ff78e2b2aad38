/*
 * Gives PbTradeTableFragment the TABLE_MONEY table type and the gold XD page id; it has no logic
 * of its own.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 黄金交易-交易（资金）
 */
public class PbGJSTradeOrderFragment extends PbTradeTableFragment {

    public PbGJSTradeOrderFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_GOLD_XD);
    }
}
