package com.galrero.uimanager.data.tools;

import net.minidev.json.JSONObject;

/**
 * 交易数据的判断。委托状态（字段 156）："0" 未报，"1" 已报，"2" 部分成交，"3" 全部成交，
 * "4" 已撤，"5" 部成部撤，"6" 废单
 */
public class PbDataTools {
	public static final String WT_STATUS_WB = "0";
	public static final String WT_STATUS_YB = "1";
	public static final String WT_STATUS_BFCJ = "2";
	public static final String WT_STATUS_QBCJ = "3";
	public static final String WT_STATUS_YC = "4";
	public static final String WT_STATUS_BCBC = "5";
	public static final String WT_STATUS_FD = "6";

	/** 全部成交 */
	public static boolean isTradeSucceed(String status) {
		return WT_STATUS_QBCJ.equals(status);
	}

	/** 还有未成交数量、可以撤单 */
	public static boolean isCDStatusEnabled(String status) {
		return WT_STATUS_WB.equals(status) || WT_STATUS_YB.equals(status) || WT_STATUS_BFCJ.equals(status);
	}

	/**
	 * 交易记录里的期权名称：名称（64），没有时用合约代码（63）
	 */
	public static String getOptionNameForTrade(JSONObject item) {
		if (item == null) {
			return "";
		}
		String name = item.getAsString("64");
		if (name == null || name.isEmpty()) {
			name = item.getAsString("63");
		}
		return name == null ? "" : name;
	}
}
