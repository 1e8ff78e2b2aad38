/*
 * Spot holdings page: the table fragment fixed to TABLE_CC, with replies routed by its own page
 * id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 现货交易-持仓
 */
public class PbXHTradeChiCangFragment extends PbTradeTableFragment {

    public PbXHTradeChiCangFragment() {
        super(TABLE_CC, PbUIPageDef.PBPAGE_ID_TRADE_CASH_CC);
    }
}
