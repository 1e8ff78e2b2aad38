/*
 * Formats the price of an option or stock trade record for display, using the contract's price
 * decimals from market data.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONObject;

/**
 * 期权/股票交易记录的显示
 */
public class OptionStockUtils {

    /**
     * 委托价格(129)按合约小数位显示; 价格为0的是市价委托
     */
    public static CharSequence getPrice(JSONObject item) {
        if (item == null) {
            return "--";
        }
        String price = item.getAsString("129");
        if (price == null || price.isEmpty()) {
            return "--";
        }
        // The number check comes before formatting. A value that isn't a number is shown as
        // stored, so "abc" stays "abc".
        try {
            if (Double.parseDouble(price) == 0) {
                return "市价";
            }
        } catch (NumberFormatException e) {
            return price;
        }
        // The record's market and code map to the market-data contract, whose decimal count
        // formats the price. For example, "3.1" with 4 decimals gives "3.1000"; when the contract
        // isn't in market data, 2 decimals are used.
        StringBuffer hqCode = new StringBuffer();
        int market = PbTradeDetailUtils.getMarketInfoFromTradeInfo(item, hqCode, new StringBuffer());
        int decimal = PbTradeDetailUtils.getMarketReservedDecimal(market, hqCode.toString());
        return PbTradeDetailUtils.formatWithDigits(price, decimal);
    }
}
