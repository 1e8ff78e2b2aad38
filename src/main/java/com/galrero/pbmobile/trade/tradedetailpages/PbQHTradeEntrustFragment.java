/*
 * Futures page that lists today's orders. It is a PbTradeTableFragment fixed to the orders table
 * and the futures orders page id.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 期货交易-当日委托
 */
public class PbQHTradeEntrustFragment extends PbTradeTableFragment {

    public PbQHTradeEntrustFragment() {
        super(TABLE_WT, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_WT);
    }
}
