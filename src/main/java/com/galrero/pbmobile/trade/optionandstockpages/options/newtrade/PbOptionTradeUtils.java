/*
 * Static helpers for the option trading screens: they work on trade records held as JSON objects
 * keyed by numeric field ids such as "63", "54", "112" and "125". Holding helpers scan a holdings
 * response or work out the quantity still free to trade. A comparator and its helpers order
 * records by code, then price, then field 125. Split-order hint text is derived from the split
 * sizes saved in the preferences. The stop-loss/take-profit part shares state on the current trade
 * data: mapOptionZSZY rebuilds mZSZYMap from mZSZYArray, and processZSZY reads that map, so the
 * map must be built first or processZSZY does nothing.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Comparator;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbOptionTradeUtils {
    public static final int PRICE_MODE_DSJ = 0;// 盘口对手价
    public static final int PRICE_MODE_ZXJ = 1;// 盘口最新价
    public static final int PRICE_MODE_GDJ = 2;// 固定价

    /**
     * Button tags run from 100 to 106, so they do not overlap the price mode values 0 to 2.
     */
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellClose = 101;
    public static final int Btn_WT_SellOpen = 102;
    public static final int Btn_WT_BuyClose = 103;
    public static final int Btn_WT_Buy2Open = 104;
    public static final int Btn_WT_Sell2Ping = 105;
    public static final int Btn_WT_All = 106;

    /**
     * Builds a bare TextView with a fixed 500 by 500 pixel size and the given text.
     */
    public static TextView getTestFragmnet(Context context, String str){
        TextView view = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(500, 500);
        view.setLayoutParams(params);
        view.setText(str);
        return view;
    }

    /**
     * Looks up the UI listener registered for the current top page id and returns its handler, or
     * null when no listener is registered for that page.
     */
    @Nullable
    public static Handler getTopHandler(){
        int id = PbUIManager.getInstance().getTopPageId();
        PbUIListener listener = PbUIManager.getInstance().getUIListener(id);
        if (listener != null)
            return listener.getHandler();
        return null;
    }

    public static int getColor(String colorId){
        return PbThemeManager.getInstance().getColorById(colorId);
    }

    /**
     * 获取Int类型数组指定Int元素的index
     * @param num
     * @param array
     * @return
     */
    public static int indexOfArr(int num, int[] array){
        if (array == null)
            return -1;
        for (int i = 0; i < array.length; i++ )
            if (num == array[i]){
                return i;
            }
        return -1;
    }

    /**
     * Scans the "data" rows of a holdings response for one whose code (field 63) matches
     * ContractID, ignoring case, and whose trade market (field 54) converts to the record's quote
     * market. It returns true as soon as a matching row has field 125 starting with '1'. A
     * matching row without that flag does not end the scan, because another row for the same
     * contract may carry it.
     */
    public static boolean isOptionHaveBDInHold(JSONObject chicangResponse, PbStockRecord optionRecord) {
        if (chicangResponse == null || optionRecord == null) {
            return false;
        }

        JSONArray srcArray = (JSONArray)chicangResponse.get("data");
        for (int i = 0; i < srcArray.size(); i++) {
            //取出数组中的对象，JSON格式
            JSONObject jsonOrg = (JSONObject) srcArray.get(i);
            String srcCode = jsonOrg.getAsString("63");
            String srcMarket = jsonOrg.getAsString("54");
            int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(srcMarket, srcCode);
            if(optionRecord.ContractID.equalsIgnoreCase(srcCode) &&
                    optionRecord.HQRecord.MarketID == hqMarket) {
                String bdFlag = jsonOrg.getAsString("125");
                // An empty or missing flag is treated as '0', so that row never counts as covered.
                char bdFlagChar = TextUtils.isEmpty(bdFlag)?'0':bdFlag.charAt(0);
                boolean isCovered = (bdFlagChar == '1');
                if (isCovered) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns field 137 as it stands unless it holds the string -99999999. In that case the
     * quantity is recomputed as field 135 minus the closing-frozen and exercise-frozen counts from
     * the current trade data. A null record gives "0".
     */
    public static String getChicangKeyongNum(JSONObject holdData) {
        if (holdData == null) {
            return "0";
        }

        String validNum = holdData.getAsString("137");
        if (validNum.equalsIgnoreCase("-99999999")) {
            String contractID = holdData.getAsString("63");
            String marketID = holdData.getAsString("54");
            float mmlb = PbSTD.StringToValue(holdData.getAsString("112"));
            // A field 112 value of 0 selects the isJinPing variant of the closing-frozen lookup.
            boolean isJinPing = (mmlb == 0) ? true :false;
            // 获取这个合约的平仓冻结的数量
            int pingDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(contractID, marketID, isJinPing);
            // 获取这个合约行权冻结的数量
            int XQDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(contractID, marketID);
            int sl = (int)PbSTD.StringToValue(holdData.getAsString("135")) - pingDJSL - XQDJSL;
            // Clamped at zero: with 10 held, 3 frozen for closing and 8 frozen for exercise, 10 -
            // 3 - 8 = -1 becomes 0.
            sl = sl < 0 ? 0 : sl;
            validNum = PbSTD.IntToString(sl);
        }
        return validNum;
    }

    /**
     * The top-page handler is only used as a gate. When no page handler exists, neither the toast
     * nor the reconnect happens.
     */
    public static void sendWTTimeoutMsg() {
        Handler handler = getTopHandler();
        if (handler != null) {
            showTradeToast("交易请求超时");
            // After the toast, a trade reconnect is started for the current connection id.
            PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(PbJYDataManager.getInstance().getCurrentCid());
            return;
        }
    }

    /**
     * A null or empty message is replaced by the default reconnect-failure text, so the toast is
     * never blank.
     */
    private static void showTradeToast(String errorMsg) {
        if(TextUtils.isEmpty(errorMsg)){
            errorMsg = "交易重连失败";
        }
        PbSingleToast.makeText(PbActivityStack.getInstance().currentActivity(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * code一样的情况下，再按价格区分，高价在前，价格相同再比较备兑标志
     * @param optionOrgRecord1
     * @param optionOrgRecord2
     * @return
     */
    public static int getSameCodeComparedRet(JSONObject optionOrgRecord1, JSONObject optionOrgRecord2) {
        float price1 = PbSTD.StringToValue(optionOrgRecord1.getAsString("112"));
        float price2 = PbSTD.StringToValue(optionOrgRecord2.getAsString("112"));
        // The order is reversed (price2 before price1) so the higher price sorts first; a
        // difference below one still orders them.
        if (price2 - price1 != 0) {
            return Float.compare(price2, price1);
        }
        //价格都一样，则比较备兑标志
        float bs1 = PbSTD.StringToValue(optionOrgRecord1.getAsString("125"));
        float bs2 = PbSTD.StringToValue(optionOrgRecord2.getAsString("125"));
        float bs = bs1 - bs2;
        // Field 125 sorts ascending, so for equal prices a record with "0" comes before one with
        // "1".
        if (bs != 0) {
            return Float.compare(bs1, bs2);
        }
        // Records with the same price and the same flag are equal.
        return 0;
    }

    /**
     * Orders records by field 1001 with String.compareTo, which is lexicographic, so "10" sorts
     * before "9". Ties fall through to getSameCodeComparedRet. When either record lacks field
     * 1001, both records are compared on field 63 instead. When either record is null, the result
     * is -1 whichever argument is null.
     */
    public static Comparator<JSONObject>  getDefaultComparator() {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject optionOrgRecord1, JSONObject optionOrgRecord2) {
                return compareOptionRecords(optionOrgRecord1, optionOrgRecord2);
            }

            public int compareOptionRecords(JSONObject optionOrgRecord1, JSONObject optionOrgRecord2) {
                int ret = -1;
                if (optionOrgRecord1 != null && optionOrgRecord2 != null) {
                    String tmpCode1 = optionOrgRecord1.getAsString("1001");
                    String tmpCode2 = optionOrgRecord2.getAsString("1001");
                    if (tmpCode1 != null && tmpCode2 != null) {
                        ret = tmpCode1.compareTo(tmpCode2);
                        if (ret == 0) {
                            ret =  getSameCodeComparedRet(optionOrgRecord1, optionOrgRecord2);
                        }
                    } else {
                        ret = compareTradeCode(optionOrgRecord1, optionOrgRecord2);
                    }
                }
                return ret;
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }
        };
    }

    /**
     * Compares field 63 in the same way as the comparator compares field 1001, with the same
     * price-then-flag tie break.
     */
    public static int compareTradeCode(JSONObject optionOrgRecord1, JSONObject optionOrgRecord2) {
        int ret = -1;
        String srcCode1 = optionOrgRecord1.getAsString("63");
        String srcCode2 = optionOrgRecord2.getAsString("63");
        ret = srcCode1.compareTo(srcCode2);
        if (ret == 0) {
            ret =  getSameCodeComparedRet(optionOrgRecord1, optionOrgRecord2);
        }
        return ret;
    }

    /**
     * A tag of '0' reads the split size stored under DEFAULT_CHAIDAN_NUM_QQ_XJ, and any other tag
     * reads DEFAULT_CHAIDAN_NUM_QQ_SJ, both in MySettingConfig. The result is 0 when the value is
     * unset.
     */
    public static int getCdNum(char btnTag){
        int cd = 0;
        if (btnTag == '0') {
            cd = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ_XJ", 0);
        } else {
            cd = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ_SJ", 0);
        }
        return cd;
    }

    /**
     * Returns null when the split size is 0. Otherwise it divides the quantity by the split size:
     * with a size of 10, "30" gives 3 orders of 10, "7" gives 1 order of 7, and "25" gives 3
     * orders, the first 2 of 10 and the last of 5.
     */
    public static String getWTChaiDanHintMsg(String wtqtsl, char btnTag){
        int cd = getCdNum(btnTag);
        String hintStr = null;

        if (cd != 0) {
            int wtqtslInt = PbSTD.StringToInt(wtqtsl);
            int wtqtszs = wtqtslInt   / cd;
            int wtqtsys = wtqtslInt % cd;
            // An exact multiple or a quantity below one split both give equal-sized orders. A
            // quantity below the split size becomes a single order of the whole quantity.
            if (wtqtsys == 0 || wtqtszs == 0) {
                int tmpwtqtszs = 0;
                int tmpwtqtsys = 0;
                tmpwtqtszs = (wtqtszs == 0) ? 1 : wtqtszs;
                tmpwtqtsys = (wtqtszs == 0) ? wtqtslInt : cd;
                hintStr = String.format("将分成%d笔委托,每笔%d张", tmpwtqtszs, tmpwtqtsys);
            } else{
                //将分成XXX笔委托,前XX笔每笔XX张,最后一笔XX张
                hintStr = "将分成" + (wtqtszs + 1);
                hintStr += "笔委托,前" + wtqtszs;
                hintStr += "笔每笔" + cd;
                hintStr += "张,最后一笔" + wtqtsys + "张";
            }
        }
        return hintStr;
    }

    /**
     * Exits silently when there is no current activity, no trade data, or no map built by
     * mapOptionZSZY. If the record's key is not in the map, it opens the add page directly.
     * Otherwise it asks whether to add another entry or to open the list page for editing.
     */
    public static void processZSZY(JSONObject optionRecord) {
        final Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        if (tradeData.mZSZYMap == null) {
            return;
        }

        // This key must be built from the same fields, in the same order, as the keys that
        // mapOptionZSZY stores, or containsKey never matches.
        String key = getOptionMapKey(optionRecord);
        final String bdzh = optionRecord.getAsString("125");
        if (!tradeData.mZSZYMap.containsKey(key)) {
            String srcCode = optionRecord.getAsString("63");
            String srcMarket = optionRecord.getAsString("54");
            StringBuffer outHQCode = new StringBuffer();
            StringBuffer outExtra = new StringBuffer();
            // Converts the trade market and code to the quote market and fills outHQCode with the
            // quote-side contract code that the add page receives.
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(srcMarket,srcCode, outHQCode, outExtra);
            String market = String.valueOf(hqMarket);
            String contractCode = outHQCode.toString();
            String price = optionRecord.getAsString("112");
            String directionValue = optionRecord.getAsString("503");
            // When field 503 is missing, direction defaults to "2".
            String direction = directionValue != null ? directionValue : "2";

            PbYTZUtils.startZXZYTransactionActivity(activity, true, market, contractCode, "web0/modules/stopProfit/index.html#/slAdd?", price, direction, null, bdzh);
        } else {
            String srcCode = optionRecord.getAsString("63");
            String srcMarket = optionRecord.getAsString("54");
            StringBuffer outHQCode = new StringBuffer();
            StringBuffer outExtra = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(srcMarket,srcCode, outHQCode, outExtra);
            String market = String.valueOf(hqMarket);
            String price = optionRecord.getAsString("112");
            String directionValue = optionRecord.getAsString("503");
            String direction = directionValue != null ? directionValue : "2";

            new PbAlertDialog(activity).builder()
                    .setMsg("该合约已存在止损止盈")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setButton1("新增", (view) ->{
                        // outHQCode is read when the button is clicked, not when the dialog is
                        // built; nothing writes to it after the conversion above.
                        PbYTZUtils.startZXZYTransactionActivity(activity, true, market, outHQCode.toString(), "web0/modules/stopProfit/index.html#/slAdd?", price, direction, null, bdzh);
                    })
                    .setButton2("修改", (view) ->{
                        PbYTZUtils.startZSZYListPage( activity, "web0/modules/stopProfit/index.html#/mobileList/1", bdzh);
                    })
                    .setButton3("取消", (view) ->{
                        // do nothing
                    })
                    .show();
        }
    }

    /**
     * Every entry is cleared before the rebuild, so conditions that have gone from mZSZYArray also
     * leave the map. The clear happens before the null-array check, so a null array leaves an
     * empty map rather than stale keys. The method returns null on every path, and its result is
     * only the map stored on the trade data.
     */
    public static HashMap<String, JSONArray> mapOptionZSZY() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return null;
        }

        if (tradeData.mZSZYMap == null) {
            tradeData.mZSZYMap = new HashMap<>();
        } else {
            tradeData.mZSZYMap.clear();
        }

        JSONArray srcSZSYArray = tradeData.mZSZYArray;
        JSONArray dstArray = new JSONArray();
        if (srcSZSYArray == null) {
            return null;
        }

        int srccount = srcSZSYArray.size();
        for (int i = 0; i < srccount; i++) {
            // 取出数组中的对象，JSON格式
            JSONObject jsonOrg = (JSONObject) srcSZSYArray.get(i);
            if (jsonOrg == null) {
                continue;
            }

            String conditionValue = jsonOrg.getAsString("conditionValue");
            JSONObject conditionObject = null;
            // Each row's conditionValue is itself a JSON string. Rows that are empty or fail to
            // parse are skipped, because the exception is swallowed and conditionObject stays
            // null.
            if (conditionValue != null) {
                if (!conditionValue.isEmpty()) {
                    try {
                        conditionObject = (JSONObject) JSONValue.parse(conditionValue);
                    } catch (Exception e) {
                    }
                }
            }
            JSONArray attachObjectArray = null;
            if (conditionObject != null) {
                attachObjectArray = (JSONArray) conditionObject.get("AttachObject");
            }

            if (attachObjectArray != null && !attachObjectArray.isEmpty()) {
                // Only the first AttachObject element is used to build a key.
                JSONObject subAttachObject = (JSONObject) attachObjectArray.get(0);
                if (subAttachObject != null) {
                    JSONObject subJsonObject = (JSONObject) subAttachObject.get("Contract");
                    // When Contract is absent, the exchange and contract parts of the key stay
                    // empty strings.
                    String exchangeCode = "";
                    String contractCode = "";
                    if (subJsonObject != null) {
                        exchangeCode = subJsonObject.getAsString("ExchangeCode");
                        contractCode = subJsonObject.getAsString("ContractCode");
                    }
                    String direction = subAttachObject.getAsString("Direction");
                    String combinedDirection = subAttachObject.getAsString("CoveredOption");

                    String key = exchangeCode.concat(contractCode).concat(direction).concat(combinedDirection);
                    // Only the key matters; the value is an empty array, and processZSZY only
                    // checks containsKey.
                    tradeData.mZSZYMap.put(key, new JSONArray());
                }
            }
        }

        return null;
    }

    public static String getOptionMapKey(JSONObject optionRecord) {
        String srcMarketID = optionRecord.getAsString("54");
        String srcContractCode = optionRecord.getAsString("63");
        String srcDirection = optionRecord.getAsString("112");
        String srcCombinedDirection = optionRecord.getAsString("125");
        return srcMarketID.concat(srcContractCode).concat(srcDirection).concat(srcCombinedDirection);
    }

    /**
     * Returns true only when the parsed push has message type 6 and status "24"; if the push
     * cannot be parsed into a bean, it returns false.
     */
    public static boolean needUpdateZXZY(JSONObject jsonObject) {
        PbNotificationBean bean = PbYTZUtils.pareseOnlinePush(jsonObject);
        if (bean == null) return false;
        return  bean.msgTypeInt == 6 && "24".equals(bean.msgStatus);
    }
}
