/*
 * Overseas-market order page that shows the funds table. It is a PbTradeTableFragment fixed to the
 * money table and its order page id.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 外盘交易-下单（资金）
 */
public class PbWPTradeOrderFragment extends PbTradeTableFragment {

    public PbWPTradeOrderFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_XD);
    }
}
