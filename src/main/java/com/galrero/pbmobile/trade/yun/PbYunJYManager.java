/*
 * Fetches the current user's stop-loss/take-profit list and matches its entries to option
 * positions. requestZSZYList asks PbJYDataManager for the list. When the list comes back,
 * notifyListReturn sends MSG_CLOUD_TRADE to the handler last passed to getInstance.
 * getOptionPositionZSZY reads the stored list from the current trade data. Each entry keeps its
 * contract and direction in a JSON string under conditionValue, which getAttachObject parses.
 */
package com.galrero.pbmobile.trade.yun;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 云交易(止损止盈): 向交易模块取止损止盈列表(功能号1005), 取回后以消息5001(functionNO 1005, arg1 2)
 * 通知调用方的Handler; 并按持仓找出它的止损止盈条目
 */
public class PbYunJYManager {
    public static final int MSG_CLOUD_TRADE = 5001;
    public static final int FUNC_ZSZY_LIST = PbJYDataManager.FUNC_ZSZY;
    public static final int ARG_LIST_RETURN = 2;

    private static PbYunJYManager instance;
    /**
     * Shared by every caller of the singleton: whoever last passed a non-null handler receives all
     * later notifications.
     */
    private Handler mHandler;

    private PbYunJYManager() {
    }

    /**
     * handler不为空时, 之后的通知发给它
     */
    public static synchronized PbYunJYManager getInstance(Handler handler) {
        if (instance == null) {
            instance = new PbYunJYManager();
        }
        // A null handler keeps the previous one, so getInstance(null) only returns the singleton.
        if (handler != null) {
            instance.mHandler = handler;
        }
        return instance;
    }

    /**
     * 支持云条件单的登录类型: 期权(6)和期货(8)
     */
    public static boolean isLoginTypeSupported(String loginType) {
        return "6".equals(loginType) || "8".equals(loginType);
    }

    public boolean isCloudTradeSupport() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        return user != null && isLoginTypeSupported(user.getLoginType());
    }

    /**
     * 请求当前用户的止损止盈列表, 返回请求号(失败为负数)
     */
    public int requestZSZYList(int owner, int receiver) {
        // A missing or unsupported user returns -1 without sending anything.
        if (!isCloudTradeSupport()) {
            return -1;
        }
        return PbJYDataManager.getInstance().Request_ZSZY(-1, owner, receiver, this::notifyListReturn);
    }

    private void notifyListReturn() {
        // The handler is read into a local once, so a replacement during the call can't come
        // between the null check and the send.
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        // obtainMessage targets this handler; arg1 ARG_LIST_RETURN and functionNO FUNC_ZSZY_LIST
        // identify the message as the list reply.
        Message msg = handler.obtainMessage(MSG_CLOUD_TRADE);
        msg.arg1 = ARG_LIST_RETURN;
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", FUNC_ZSZY_LIST);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 持仓(54市场 63代码 112买卖 125备兑)对应的止损止盈条目, 没有时为空数组
     */
    public JSONArray getOptionPositionZSZY(JSONObject holdItem) {
        JSONArray result = new JSONArray();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Any missing input gives an empty array, never null.
        if (holdItem == null || tradeData == null || tradeData.mZSZYArray == null) {
            return result;
        }
        String market = holdItem.getAsString("54");
        String code = holdItem.getAsString("63");
        String direction = holdItem.getAsString("112");
        String covered = holdItem.getAsString("125");
        // Elements that aren't objects, and entries with no parsable attach object or no Contract,
        // are skipped.
        for (Object o : tradeData.mZSZYArray) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject entry = (JSONObject) o;
            JSONObject attach = getAttachObject(entry);
            if (attach == null) {
                continue;
            }
            JSONObject contract = (JSONObject) attach.get("Contract");
            if (contract == null) {
                continue;
            }
            // Market, code and direction compare without regard to case and never match when the
            // position's value is null. The covered flags go through PbSTD.StringToInt on both
            // sides, so they compare as numbers rather than as text.
            if (same(market, contract.getAsString("ExchangeCode"))
                    && same(code, contract.getAsString("ContractCode"))
                    && same(direction, attach.getAsString("Direction"))
                    && PbSTD.StringToInt(covered) == PbSTD.StringToInt(attach.getAsString("CoveredOption"))) {
                result.add(entry);
            }
        }
        return result;
    }

    private static boolean same(String a, String b) {
        // A null on the position side never matches; a null on the entry side makes
        // equalsIgnoreCase return false.
        return a != null && a.equalsIgnoreCase(b);
    }

    private static JSONObject getAttachObject(JSONObject entry) {
        // Only the first element of the AttachObject array inside this JSON string is used.
        String conditionValue = entry.getAsString("conditionValue");
        if (conditionValue == null || conditionValue.isEmpty()) {
            return null;
        }
        try {
            // Any parse or cast failure, such as AttachObject not being an array, returns null
            // instead of throwing.
            Object parsed = JSONValue.parse(conditionValue);
            if (!(parsed instanceof JSONObject)) {
                return null;
            }
            JSONArray attach = (JSONArray) ((JSONObject) parsed).get("AttachObject");
            if (attach == null || attach.isEmpty()) {
                return null;
            }
            return (JSONObject) attach.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
