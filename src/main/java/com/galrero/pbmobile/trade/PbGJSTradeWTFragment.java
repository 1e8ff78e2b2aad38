package com.galrero.pbmobile.trade;

/**
 * 黄金交易-当日委托
 */
public class PbGJSTradeWTFragment extends PbTradeTableFragment {

    public PbGJSTradeWTFragment() {
        super(TABLE_WT, 902602);
    }
}
