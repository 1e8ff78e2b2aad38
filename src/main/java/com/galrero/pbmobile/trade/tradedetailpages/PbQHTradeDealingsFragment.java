/*
 * Futures page that lists today's trades. It is a PbTradeTableFragment fixed to the trades table
 * and the futures trades page id.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 期货交易-当日成交
 */
public class PbQHTradeDealingsFragment extends PbTradeTableFragment {

    public PbQHTradeDealingsFragment() {
        super(TABLE_CJ, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CJ);
    }
}
