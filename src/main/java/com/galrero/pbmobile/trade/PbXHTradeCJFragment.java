/*
 * Spot-trade today's-fills page: the table fragment fixed to TABLE_CJ, with replies routed by its
 * own page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 现货交易-当日成交
 */
public class PbXHTradeCJFragment extends PbTradeTableFragment {

    public PbXHTradeCJFragment() {
        super(TABLE_CJ, PbUIPageDef.PBPAGE_ID_TRADE_CASH_CJ);
    }
}
