package com.galrero.pbmobile.trade;

/**
 * 黄金交易-持仓
 */
public class PbGJSTradeChiCangFragment extends PbTradeTableFragment {

    public PbGJSTradeChiCangFragment() {
        super(TABLE_CC, 902604);
    }
}
