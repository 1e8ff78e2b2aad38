/*
 * Builds the option position list for the order page. refreshPositionData copies the current
 * account's holdings, and fillPosition adds the quote code, market, expiry and call/put fields and
 * recomputes gain and market value from the latest price. calFloatingGain then totals those filled
 * rows, and requestPositionHQPushData subscribes quotes for the same rows, so both expect rows
 * that went through fillPosition. The only state kept between calls is the set of already
 * requested codes, held by the lazily created singleton.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权持仓数据: 交易持仓加上行情信息(剩余天数、到期日、认购认沽、备兑), 按最新价计算盈亏
 */
public class OptionDataManager {
    /** 行情代码 */
    public static final String KEY_HQ_CODE = "1001";
    /** 行情市场 */
    public static final String KEY_HQ_MARKET = "hqMarket";
    /** 市值: 权利仓为正, 义务仓为负 */
    public static final String KEY_MARKET_VALUE = "marketValue";
    /** 资金记录中的资金余额 */
    public static final String KEY_MONEY_BALANCE = "97";

    private static OptionDataManager instance;
    /**
     * Holds "market:code" keys already sent for quote push. It is guarded by its own monitor and
     * cleared by a non-incremental request.
     */
    private final HashSet<String> requestedCodes = new HashSet<>();

    private OptionDataManager() {
    }

    public static synchronized OptionDataManager getInstance() {
        if (instance == null) {
            instance = new OptionDataManager();
        }
        return instance;
    }

    /**
     * 当前用户的期权持仓(复制后补充字段), 按comparator排序; 没有交易数据时为null
     */
    @SuppressWarnings("unchecked")
    public JSONArray refreshPositionData(Comparator comparator) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // No trade data gives null, while an account with no holdings gives an empty array.
        if (tradeData == null) {
            return null;
        }
        JSONArray src = (JSONArray) tradeData.GetHoldStock().get("data");
        List<Object> list = new ArrayList<>();
        if (src != null) {
            for (Object o : src) {
                if (o instanceof JSONObject) {
                    // Each row is copied into a new JSONObject before fields are added, so the
                    // trade data's own rows are not changed. Entries that are not JSONObjects are
                    // dropped.
                    list.add(fillPosition(new JSONObject((JSONObject) o)));
                }
            }
        }
        if (comparator != null) {
            try {
                Collections.sort(list, comparator);
            } catch (IllegalArgumentException e) {
                // 比较器不满足全序时保持原顺序
            }
        }
        JSONArray result = new JSONArray();
        result.addAll(list);
        return result;
    }

    private JSONObject fillPosition(JSONObject item) {
        StringBuffer hqCode = new StringBuffer();
        // Converts the trade market and code in fields "54" and "63" into the quote market, which
        // is returned, and the quote code, which is written into hqCode. The second buffer is not
        // read afterwards.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(item.getAsString("54"),
                item.getAsString("63"), hqCode, new StringBuffer());
        item.put(KEY_HQ_CODE, hqCode.toString());
        item.put(KEY_HQ_MARKET, hqMarket);
        item.put("bdbz", PbSTD.StringToInt(item.getAsString("125")));

        PbStockRecord record = PbTradeDetailUtils.getStockRecord(hqMarket, hqCode.toString());
        int daysLeft = 0;
        String dueDate = "";
        String expression = null;
        int mmbz = -1;
        // daysLeft stays 0 and mmbz stays -1 when the quote record is missing or is not an option.
        // An expiry date of 0 also leaves daysLeft at 0 without a daysExpression, so 0 alone does
        // not mean expiry today.
        if (record != null && record.isOption()) {
            mmbz = record.CallOrPut;
            if (record.ExpireDate > 0) {
                dueDate = formatDate(record.ExpireDate);
                // Counts from the quote's trade date, or from today's local date when there is
                // none. For example, a trade date on the 1st and expiry on the 31st of the same
                // month gives 30.
                daysLeft = daysBetween(today(record), record.ExpireDate);
                if (daysLeft == 0) {
                    expression = "今日到期";
                } else if (daysLeft < 0) {
                    expression = "已到期";
                }
            }
        }
        item.put("daysLeft", daysLeft);
        item.put("dueDate", dueDate);
        if (expression != null) {
            item.put("daysExpression", expression);
        }
        item.put("mmbz", mmbz);

        // 盈亏按最新价计算, 没有最新价时用交易给的值
        if (record != null && record.HQRecord.nLastPrice > 0) {
            double qty = PbSTD.StringToDouble(item.getAsString("135"));
            double cost = PbSTD.StringToDouble(item.getAsString("136"));
            double last = record.HQRecord.nLastPrice;
            // A missing or zero VolUnit counts as a multiplier of 1.
            int mult = record.VolUnit > 0 ? record.VolUnit : 1;
            boolean isShort = "1".equals(item.getAsString("112"));
            // Long rows gain when the price rises, and short rows (field "112" equal to "1") gain
            // when it falls. For example, qty 10, cost 0.5, last 0.6 and multiplier 10000 give
            // 10000.00 for a long row and -10000.00 for a short row.
            double gain = (isShort ? cost - last : last - cost) * qty * mult;
            double costValue = cost * qty * mult;
            item.put("141", format2(gain));
            // Gain as a percentage of cost value. With the numbers above the cost value is 50000,
            // so the long row shows 20.00. A zero cost value shows "-" instead of dividing by
            // zero.
            item.put("1010", costValue != 0 ? format2(gain / costValue * 100) : "-");
            // Short rows store a negative market value, so summing rows in calFloatingGain
            // subtracts obligations.
            item.put(KEY_MARKET_VALUE, format2((isShort ? -1 : 1) * last * qty * mult));
        } else {
            // Without a last price, values already sent by the trade side are kept and only absent
            // ones get defaults.
            if (item.getAsString("141") == null) {
                item.put("141", "0.00");
            }
            if (item.getAsString("1010") == null) {
                item.put("1010", "-");
            }
        }
        return item;
    }

    /**
     * 浮动盈亏合计和总资产(资金余额 + 权利仓市值 - 义务仓市值, 市值按最新价); withMoney为false时总资产只算市值
     */
    public String[] calFloatingGain(JSONArray positions, boolean withMoney) {
        double gain = 0;
        double value = 0;
        if (positions != null) {
            for (Object o : positions) {
                JSONObject item = (JSONObject) o;
                gain += PbSTD.StringToDouble(item.getAsString("141"));
                value += PbSTD.StringToDouble(item.getAsString(KEY_MARKET_VALUE));
            }
        }
        double total = value;
        if (withMoney) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                JSONArray money = (JSONArray) tradeData.GetMoney().get("data");
                if (money != null && !money.isEmpty()) {
                    // Only the balance field "97" of the first money record is added. No trade
                    // data or an empty money list adds nothing.
                    total += PbSTD.StringToDouble(((JSONObject) money.get(0)).getAsString(KEY_MONEY_BALANCE));
                }
            }
        }
        String gainStr = format2(gain);
        // Only positive totals get a "+". For example, 12.5 gives "+12.50", -3 gives "-3.00" and 0
        // gives "0.00".
        if (gain > 0) {
            gainStr = "+" + gainStr;
        }
        return new String[]{gainStr, format2(total)};
    }

    /**
     * 订阅持仓合约及其标的的行情; incremental为true时只请求还没请求过的合约
     */
    public int requestPositionHQPushData(boolean incremental, JSONArray positions) {
        if (positions == null) {
            // Returns -1 for a null list, and also when every code was already requested, which is
            // the same value as a failed request.
            return -1;
        }
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        synchronized (requestedCodes) {
            // A full request forgets earlier requests, so every row is sent again.
            if (!incremental) {
                requestedCodes.clear();
            }
            for (Object o : positions) {
                JSONObject item = (JSONObject) o;
                Number market = item.getAsNumber(KEY_HQ_MARKET);
                String code = item.getAsString(KEY_HQ_CODE);
                if (market == null || code == null || code.isEmpty()) {
                    continue;
                }
                addCode(codes, market.shortValue(), code);
                PbStockRecord record = PbTradeDetailUtils.getStockRecord(market.intValue(), code);
                if (record != null && record.isOption()) {
                    // For options, the underlying's market and code are subscribed as well,
                    // deduplicated through the same set.
                    addCode(codes, record.StockMarket, record.StockCode);
                }
            }
        }
        if (codes.isEmpty()) {
            return -1;
        }
        int requestNO = PbHQDataManager.getInstance().requestHQPush(PbQQTradeOrderFragment.PAGE_ID,
                PbQQTradeOrderFragment.PAGE_ID, codes);
        if (requestNO < 0) {
            // 没发出去的下次再请求
            synchronized (requestedCodes) {
                // Keys are rebuilt in the same "market:code" form that addCode uses, so the
                // removal matches what was added.
                for (PbCodeInfo c : codes) {
                    requestedCodes.remove(c.MarketID + ":" + c.ContractID);
                }
            }
        }
        return requestNO;
    }

    private void addCode(ArrayList<PbCodeInfo> codes, short market, String code) {
        String key = market + ":" + code;
        // Must be called while holding the requestedCodes lock. The code goes into codes only the
        // first time its key is seen.
        if (requestedCodes.add(key)) {
            codes.add(new PbCodeInfo(market, code));
        }
    }

    private static int today(PbStockRecord record) {
        if (record.HQRecord.nTradeDate > 0) {
            return record.HQRecord.nTradeDate;
        }
        Calendar c = Calendar.getInstance();
        // Falls back to the device's local date packed as yyyyMMdd. Calendar months start at 0,
        // hence the +1.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 两个yyyyMMdd日期相差的天数
     */
    public static int daysBetween(int from, int to) {
        return (int) ((toMillis(to) - toMillis(from)) / (24L * 3600 * 1000));
    }

    private static long toMillis(int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Splits yyyyMMdd into year, zero-based month and day. Fixing the time at noon keeps a
        // daylight-saving hour from pulling the difference below a whole day before the division
        // truncates.
        c.set(date / 10000, date / 100 % 100 - 1, date % 100, 12, 0, 0);
        return c.getTimeInMillis();
    }

    private static String formatDate(int date) {
        return String.format(Locale.US, "%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
    }

    private static String format2(double v) {
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.2f", v);
    }
}
