/*
 * Helpers for trade pages: map a trade record to its market-data market and code, look up that
 * contract's price decimals, and format numbers to a given scale.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minidev.json.JSONObject;

/**
 * 交易页面的显示工具
 */
public class PbTradeDetailUtils {
    public static final int DEFAULT_DECIMAL = 2;

    /**
     * 按小数位格式化数字字符串(四舍五入), 非数字原样返回
     */
    public static String formatWithDigits(String value, int digits) {
        // A null or empty value gives the placeholder "--".
        if (value == null || value.isEmpty()) {
            return "--";
        }
        try {
            // The value is trimmed before parsing, and negative digits count as 0. For example,
            // "2.345" with 2 digits gives "2.35" (HALF_UP), and with -1 digits gives "2".
            BigDecimal bd = new BigDecimal(value.trim());
            // toPlainString avoids scientific notation, so "1E+3" at scale 0 gives "1000".
            return bd.setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * 由交易记录的市场(54)和代码(63)得到行情市场, hqCode取行情代码
     */
    public static int getMarketInfoFromTradeInfo(JSONObject item, StringBuffer hqCode, StringBuffer extra) {
        if (item == null) {
            // A null record gives market 0 and leaves hqCode untouched.
            return 0;
        }
        return PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(item.getAsString("54"),
                item.getAsString("63"), hqCode, extra);
    }

    /**
     * 合约的价格小数位, 行情里没有该合约时为2
     */
    public static int getMarketReservedDecimal(int hqMarket, String hqCode) {
        PbStockRecord record = getStockRecord(hqMarket, hqCode);
        return record == null ? DEFAULT_DECIMAL : record.PriceDecimal;
    }

    /**
     * 行情中的合约(期权或标的), 没有时为null
     */
    public static PbStockRecord getStockRecord(int hqMarket, String hqCode) {
        if (hqCode == null || hqCode.isEmpty()) {
            return null;
        }
        // The lookup fills a fresh record. A ContractID that differs from hqCode is treated as not
        // found, and null is returned.
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getStockRecord(record, hqMarket, hqCode);
        if (hqCode.equals(record.ContractID)) {
            return record;
        }
        return null;
    }
}
