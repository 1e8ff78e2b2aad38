/*
 * Futures page that lists positions. It is a PbTradeTableFragment fixed to the positions table and
 * the futures positions page id.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 期货交易-持仓
 */
public class PbQHTradeStockFragment extends PbTradeTableFragment {

    public PbQHTradeStockFragment() {
        super(TABLE_CC, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CC);
    }
}
