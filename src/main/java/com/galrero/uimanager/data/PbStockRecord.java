/*
 * Holds one contract's static fields plus a nested quote snapshot, and gives value-style copy and
 * compare over every field. A record counts as an option exactly when StockCode is non-empty,
 * which is what getStockCodeInfo relies on. copyFrom and sameAs walk the same field list, so a
 * field added to one must be added to the other, and likewise for the nested PbHQRecord pair.
 */
package com.galrero.uimanager.data;

import java.util.Locale;

/**
 * 一个合约（期权或标的）的静态信息与行情快照。期权另有标的、行权价、到期日和认购/认沽
 */
public class PbStockRecord {
	public static final int PUT = 1;	// 认沽，0 为认购

	public short MarketID;
	public String ContractID = "";
	public String ContractName = "";
	public int PriceDecimal = 2;	// 价格小数位
	public int VolUnit = 1;	// 合约乘数

	// 期权信息，标的合约的 StockCode 为空
	public short StockMarket;
	public String StockCode = "";
	public double StrikePrice;
	public int ExpireDate;	// yyyyMMdd
	public int CallOrPut;

	public PbHQRecord HQRecord = new PbHQRecord();

	/**
	 * 行情快照
	 */
	public static class PbHQRecord {
		public short MarketID;
		public String ContractID = "";
		public double nLastPrice;
		public double nPreClose;	// 昨收
		public double nPreSettle;	// 昨结
		public double nOpen;
		public double nBuyPrice;
		public double nSellPrice;
		public long volume;	// 总成交量
		public long openInterest;	// 持仓量
		public long currentCJ;	// 现手
		public int nUpdateTime;	// HHmmssSSS
		public int nTradeDate;	// yyyyMMdd

		/**
		 * Copies field by field into this snapshot; ContractID ends up sharing the same String,
		 * which cannot change.
		 */
		public void copyFrom(PbHQRecord o) {
			MarketID = o.MarketID;
			ContractID = o.ContractID;
			nLastPrice = o.nLastPrice;
			nPreClose = o.nPreClose;
			nPreSettle = o.nPreSettle;
			nOpen = o.nOpen;
			nBuyPrice = o.nBuyPrice;
			nSellPrice = o.nSellPrice;
			volume = o.volume;
			openInterest = o.openInterest;
			currentCJ = o.currentCJ;
			nUpdateTime = o.nUpdateTime;
			nTradeDate = o.nTradeDate;
		}

		/**
		 * Uses exact == on the doubles, so 0.0 and -0.0 compare equal while a NaN price never
		 * equals itself; this ContractID must not be null or equals throws.
		 */
		public boolean sameAs(PbHQRecord o) {
			return MarketID == o.MarketID && ContractID.equals(o.ContractID)
					&& nLastPrice == o.nLastPrice && nPreClose == o.nPreClose && nPreSettle == o.nPreSettle
					&& nOpen == o.nOpen && nBuyPrice == o.nBuyPrice && nSellPrice == o.nSellPrice
					&& volume == o.volume && openInterest == o.openInterest
					&& currentCJ == o.currentCJ && nUpdateTime == o.nUpdateTime && nTradeDate == o.nTradeDate;
		}
	}

	public boolean isOption() {
		// Null and empty StockCode both mean an underlying, so getStockCodeInfo then returns null.
		return StockCode != null && !StockCode.isEmpty();
	}

	public PbCodeInfo getCodeInfo() {
		return new PbCodeInfo(MarketID, ContractID);
	}

	/** 标的合约代码，标的本身返回 null */
	public PbCodeInfo getStockCodeInfo() {
		return isOption() ? new PbCodeInfo(StockMarket, StockCode) : null;
	}

	/** 按本合约的小数位显示价格 */
	public String formatPrice(double price) {
		// Builds the pattern on each call, e.g. PriceDecimal 3 gives "%.3f" and 12.5 shows as
		// "12.500"; a negative PriceDecimal is clamped to 0 decimals, and Locale.US keeps the dot
		// as the decimal separator.
		return String.format(Locale.US, "%." + Math.max(PriceDecimal, 0) + "f", price);
	}

	public void copyFrom(PbStockRecord o) {
		MarketID = o.MarketID;
		ContractID = o.ContractID;
		ContractName = o.ContractName;
		PriceDecimal = o.PriceDecimal;
		VolUnit = o.VolUnit;
		StockMarket = o.StockMarket;
		StockCode = o.StockCode;
		StrikePrice = o.StrikePrice;
		ExpireDate = o.ExpireDate;
		CallOrPut = o.CallOrPut;
		// Copies into the existing HQRecord instead of taking o's object, so later changes to o's
		// snapshot do not reach this record.
		HQRecord.copyFrom(o.HQRecord);
	}

	public boolean sameAs(PbStockRecord o) {
		return MarketID == o.MarketID && ContractID.equals(o.ContractID) && ContractName.equals(o.ContractName)
				&& PriceDecimal == o.PriceDecimal && VolUnit == o.VolUnit && StockMarket == o.StockMarket
				&& StockCode.equals(o.StockCode) && StrikePrice == o.StrikePrice && ExpireDate == o.ExpireDate
				&& CallOrPut == o.CallOrPut && HQRecord.sameAs(o.HQRecord);
	}
}
