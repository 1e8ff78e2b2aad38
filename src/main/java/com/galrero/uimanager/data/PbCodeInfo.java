/*
 * Holds a quote market number and a contract code; the second constructor turns a null code into
 * "".
 */
package com.galrero.uimanager.data;

/**
 * 合约代码：行情市场号 + 合约代码
 */
public class PbCodeInfo {
	public short MarketID;
	public String ContractID = "";

	public PbCodeInfo() {
	}

	public PbCodeInfo(short marketID, String contractID) {
		MarketID = marketID;
		ContractID = contractID == null ? "" : contractID;
	}
}
