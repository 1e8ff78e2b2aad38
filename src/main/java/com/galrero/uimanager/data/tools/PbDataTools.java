/*
 * Answers small questions about trade records: whether an order status (field 156) is fully filled
 * or still cancellable, and which name a trade row shows.
 */
package com.galrero.uimanager.data.tools;

import net.minidev.json.JSONObject;

/**
 * 交易数据的判断。委托状态（字段 156）："0" 未报，"1" 已报，"2" 部分成交，"3" 全部成交，
 * "4" 已撤，"5" 部成部撤，"6" 废单
 */
public class PbDataTools {

	/** 全部成交 */
	public static boolean isTradeSucceed(String status) {
		return "3".equals(status);
	}

	/** 还有未成交数量、可以撤单 */
	public static boolean isCDStatusEnabled(String status) {
		// Only "0", "1" and "2" pass; "5" (partly filled, partly cancelled) does not.
		return "0".equals(status) || "1".equals(status) || "2".equals(status);
	}

	/**
	 * 交易记录里的期权名称：名称（64），没有时用合约代码（63）
	 */
	public static String getOptionNameForTrade(JSONObject item) {
		if (item == null) {
			return "";
		}
		String name = item.getAsString("64");
		// An empty name falls back to field 63 just like a missing one, so {"64":"",
		// "63":"10008001"} gives "10008001".
		if (name == null || name.isEmpty()) {
			name = item.getAsString("63");
		}
		return name == null ? "" : name;
	}
}
