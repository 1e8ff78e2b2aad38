package com.galrero.pbmobile.trade;

/**
 * 现货交易-当日委托
 */
public class PbXHTradeWTFragment extends PbTradeTableFragment {

    public PbXHTradeWTFragment() {
        super(TABLE_WT, 902702);
    }
}
