/*
 * Option 3V page that shows the funds table. It is a PbTradeTableFragment fixed to the money table
 * and the option 3V page id.
 */
package com.galrero.pbmobile.trade.threev;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 期权3V（资金）
 */
public class PbOption3VFragment extends PbTradeTableFragment {

    public PbOption3VFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_OPTION_3V);
    }
}
