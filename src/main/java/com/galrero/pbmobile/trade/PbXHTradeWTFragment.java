/*
 * Spot order-list page: the table fragment fixed to TABLE_WT, with replies routed by its own page
 * id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 现货交易-当日委托
 */
public class PbXHTradeWTFragment extends PbTradeTableFragment {

    public PbXHTradeWTFragment() {
        super(TABLE_WT, PbUIPageDef.PBPAGE_ID_TRADE_CASH_WT);
    }
}
