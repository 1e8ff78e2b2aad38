/*
 * Spot order page that shows only the money table, queried and answered under its own page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 现货交易-交易（资金）
 */
public class PbXHTradeOrderFragment extends PbTradeTableFragment {

    public PbXHTradeOrderFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_CASH_XD);
    }
}
