/*
 * Keeps one user's latest trade replies as whole JSON objects, swapped under the instance lock by
 * the setters and read back by the getters, which return the live object rather than a copy.
 * UpdateDRWT merges pushed orders into today's orders, and the frozen-quantity queries scan that
 * list by field keys such as "63" for code and "54" for market. The two static maps translate
 * between trade and quote markets, are shared by all instances and are guarded by the class lock.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * One trade user's data: the last replies (and pushes) of the trade module for money (6012),
 * positions (6016), today's deals (6017) and today's orders (6020), each as {"data":[records]},
 * and the stop-loss/take-profit entries. The market mapping between trade and quote markets is
 * static: it is filled from the login replies.
 */
public class PbTradeData {
	/**
	 * Trade market to quote market; a later mapping for the same trade market overwrites the
	 * earlier one.
	 */
	private static final HashMap<String, Integer> sTradeToHQMarket = new HashMap<>();
	/**
	 * Quote market to trade market; the first trade market seen for a quote market wins, because
	 * SetMarketMapping only adds keys that are absent.
	 */
	private static final HashMap<Integer, String> sHQToTradeMarket = new HashMap<>();

	private JSONObject mMoney = new JSONObject();
	private JSONObject mHoldStock = new JSONObject();
	private JSONObject mDRWT = new JSONObject();
	private JSONObject mDRCJ = new JSONObject();

	/** stop-loss/take-profit entries by PbOptionTradeUtils.getOptionMapKey(position) */
	public HashMap<String, JSONArray> mZSZYMap = new HashMap<>();
	/** the stop-loss/take-profit entries of the last 1005 reply */
	public JSONArray mZSZYArray;

	public synchronized JSONObject GetMoney() {
		return mMoney;
	}

	public synchronized JSONObject GetHoldStock() {
		return mHoldStock;
	}

	public synchronized JSONObject GetDRWT() {
		return mDRWT;
	}

	public synchronized JSONObject GetDRCJ() {
		return mDRCJ;
	}

	public synchronized void SetMoney(JSONObject money) {
		// Null becomes an empty object, so readers can call get("data") without first checking for
		// null.
		mMoney = money == null ? new JSONObject() : money;
	}

	public synchronized void SetHoldStock(JSONObject hold) {
		mHoldStock = hold == null ? new JSONObject() : hold;
	}

	public synchronized void SetDRWT(JSONObject drwt) {
		mDRWT = drwt == null ? new JSONObject() : drwt;
	}

	public synchronized void SetDRCJ(JSONObject drcj) {
		mDRCJ = drcj == null ? new JSONObject() : drcj;
	}

	/**
	 * Puts pushed orders (56005) into today's orders: an order with the same order number ("65")
	 * is replaced, a new one is added. A new JSONObject is made so readers keep a stable list.
	 */
	public synchronized void UpdateDRWT(JSONArray orders) {
		if (orders == null) {
			return;
		}
		JSONArray old = (JSONArray) mDRWT.get("data");
		JSONArray list = new JSONArray();
		if (old != null) {
			list.addAll(old);
		}
		for (Object o : orders) {
			if (!(o instanceof JSONObject)) {
				continue;
			}
			JSONObject order = (JSONObject) o;
			String wtbh = order.getAsString("65");
			boolean found = false;
			// This is a linear search for each pushed order; an order without "65" never matches
			// anything and is always appended, even when pushed twice.
			for (int i = 0; i < list.size(); i++) {
				JSONObject item = (JSONObject) list.get(i);
				if (wtbh != null && wtbh.equals(item.getAsString("65"))) {
					list.set(i, order);
					found = true;
					break;
				}
			}
			if (!found) {
				list.add(order);
			}
		}
		JSONObject drwt = new JSONObject();
		drwt.put("data", list);
		mDRWT = drwt;
	}

	/** The order with that order number ("65") among today's orders, or null. */
	public synchronized JSONObject GetWTByWtbh(String wtbh) {
		JSONArray list = (JSONArray) mDRWT.get("data");
		if (list == null || wtbh == null) {
			return null;
		}
		for (Object o : list) {
			JSONObject item = (JSONObject) o;
			if (wtbh.equals(item.getAsString("65"))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Frozen quantity: the unfilled quantity of today's cancelable close orders ("113" = 1) on that
	 * position: a long position (isBuy) is closed by sells, a short one by buys, same covered flag.
	 */
	public int GetDJSL(String code, String market, boolean isBuy, int bdbz) {
		// When isBuy is true the filter keeps orders whose "112" is "1", and when false those
		// whose "112" is "0".
		String mmlb = isBuy ? "1" : "0";
		return sumUnfilled(code, market, mmlb, "1", String.valueOf(bdbz));
	}

	/**
	 * Frozen close quantity: the unfilled quantity of today's cancelable close orders on the contract. The
	 * trade module keeps no split of today's and older positions, so isJinPing selects nothing.
	 */
	public int GetPingDJSL(String code, String market, boolean isJinPing) {
		// Filters on code, market and "113" only, with no side or covered-flag filter, so close
		// orders of both directions add up.
		return sumUnfilled(code, market, null, "1", null);
	}

	/** Frozen exercise quantity: the unfilled quantity of today's cancelable exercise orders ("113" = 2). */
	public int GetXQ_DJSL(String code, String market) {
		return sumUnfilled(code, market, null, "2", null);
	}

	/**
	 * A null filter argument is skipped, and every non-null one must match; the code comparison
	 * ignores case while the market must match exactly. Example: an order for 10 ("130") with 3
	 * filled ("131") adds 7.
	 */
	private synchronized int sumUnfilled(String code, String market, String mmlb, String kpbz, String bdbz) {
		JSONArray list = (JSONArray) mDRWT.get("data");
		if (list == null || code == null || market == null) {
			return 0;
		}
		int sum = 0;
		for (Object o : list) {
			JSONObject item = (JSONObject) o;
			if (!code.equalsIgnoreCase(item.getAsString("63")) || !market.equals(item.getAsString("54"))) {
				continue;
			}
			if (mmlb != null && !mmlb.equals(item.getAsString("112"))) {
				continue;
			}
			if (kpbz != null && !kpbz.equals(item.getAsString("113"))) {
				continue;
			}
			// A missing or empty "125" counts as "0", so orders that lack the flag match bdbz 0.
			if (bdbz != null && !bdbz.equals(str(item.getAsString("125"), "0"))) {
				continue;
			}
			// Orders whose "156" status fails isCDStatusEnabled add nothing to the sum.
			if (!PbDataTools.isCDStatusEnabled(item.getAsString("156"))) {
				continue;
			}
			sum += PbSTD.StringToInt(item.getAsString("130")) - PbSTD.StringToInt(item.getAsString("131"));
		}
		// Only the total is clamped at 0; a single order's difference is added as it is.
		return sum < 0 ? 0 : sum;
	}

	private static String str(String s, String def) {
		return s == null || s.isEmpty() ? def : s;
	}

	/** Records that trade market tradeMarket is quote market hqMarket (from a login reply). */
	public static synchronized void SetMarketMapping(String tradeMarket, int hqMarket) {
		if (tradeMarket == null) {
			return;
		}
		sTradeToHQMarket.put(tradeMarket, hqMarket);
		if (!sHQToTradeMarket.containsKey(hqMarket)) {
			sHQToTradeMarket.put(hqMarket, tradeMarket);
		}
	}

	/** The quote market of a trade market ("54"), -1 when unknown. Codes are the same in both. */
	public static synchronized int GetHQMarketFromTradeMarket(String tradeMarket, String tradeCode) {
		// tradeCode is not used, so the market alone decides the result.
		if (tradeMarket == null) {
			return -1;
		}
		Integer hq = sTradeToHQMarket.get(tradeMarket);
		return hq == null ? -1 : hq;
	}

	/** As GetHQMarketFromTradeMarket, and puts the quote code in outHQCode ("" in outExtra). */
	public static int GetHQMarketAndCodeFromTradeMarketAndCode(String tradeMarket, String tradeCode,
			StringBuffer outHQCode, StringBuffer outExtra) {
		// Clears both buffers first so no text from an earlier call remains; the quote code is the
		// trade code unchanged, or "" when it is null.
		if (outHQCode != null) {
			outHQCode.setLength(0);
			outHQCode.append(tradeCode == null ? "" : tradeCode);
		}
		if (outExtra != null) {
			outExtra.setLength(0);
		}
		return GetHQMarketFromTradeMarket(tradeMarket, tradeCode);
	}

	/** The trade market ("54") of a quote market, "" when unknown. */
	public static synchronized String GetTradeMarketFromHQMarket(int hqMarket, String hqCode) {
		// hqCode is not used; the lookup goes by market number only.
		String market = sHQToTradeMarket.get(hqMarket);
		return market == null ? "" : market;
	}
}
