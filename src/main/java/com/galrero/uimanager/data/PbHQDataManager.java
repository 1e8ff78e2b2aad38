/*
 * Turns quote-module replies and pushes into in-memory records that pages copy out. Static option
 * data (function 5) is split into two PbOptionSet groups by the markets listed in the main config.
 * Quote snapshots (10/16) update whichever group holds the contract, or else a side map of other
 * records that may be created on the fly. Everything is keyed by the "market:code" strings from
 * key(); each map has its own lock, and PbOptionSet methods synchronize on the set. The quote
 * service is looked up lazily and sends trend and quote requests whose replies return through the
 * parse methods.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 行情数据：市场信息、码表、个股期权与期货期权的合约及快照，由行情模块的应答和推送解析而来
 */
public class PbHQDataManager {
	private static PbHQDataManager instance;

	/**
	 * Market info JSON by market number, as given to parseMarketInfoData; only its presence is
	 * queried here.
	 */
	private final HashMap<Integer, JSONObject> marketInfos = new HashMap<>();
	/**
	 * Latest status per market, written by status pushes and by market info.
	 */
	private final HashMap<Integer, Integer> marketStatus = new HashMap<>();
	/**
	 * Name tables by market, used to name contracts first met in quote snapshots.
	 */
	private final HashMap<Integer, PbNameTable> nameTables = new HashMap<>();
	private final PbOptionSet hqDataQQ = new PbOptionSet();
	private final PbOptionSet hqDataQHQQ = new PbOptionSet();
	// 不在期权数据中的合约（如 2 号应答的合约信息）
	private final HashMap<String, PbStockRecord> otherRecords = new HashMap<>();
	/**
	 * Filled on demand by getHQService; stays empty until the platform returns the module.
	 */
	private final PbModuleObject hqModule = new PbModuleObject();

	public static synchronized PbHQDataManager getInstance() {
		if (instance == null) {
			instance = new PbHQDataManager();
		}
		return instance;
	}

	public PbOptionSet getHQData_QQ() {
		return hqDataQQ;
	}

	public PbOptionSet getHQData_QHQQ() {
		return hqDataQHQQ;
	}

	/**
	 * 一组期权（个股期权或期货期权）：标的与期权合约，含快照
	 */
	public static class PbOptionSet {
		/**
		 * Records by key(). These maps are the source of truth; the lists below are snapshots
		 * rebuilt only by sort().
		 */
		private final HashMap<String, PbStockRecord> biaoDis = new HashMap<>();
		private final HashMap<String, PbStockRecord> options = new HashMap<>();
		private ArrayList<PbStockRecord> biaoDiList = new ArrayList<>();
		private ArrayList<PbStockRecord> optionList = new ArrayList<>();
		private final HashSet<String> lastUpdated = new HashSet<>();	// 最近一次快照应答/推送更新的合约

		/** 标的列表（排序后的顺序） */
		public synchronized ArrayList<PbStockRecord> getBiaoDiList() {
			// Returns a copy, so callers can iterate while replies re-sort the set; the records
			// inside are shared, not copied.
			return new ArrayList<>(biaoDiList);
		}

		/** 全部期权（按标的、到期日、行权价、认购在前排序） */
		public synchronized ArrayList<PbStockRecord> getOptionList() {
			return new ArrayList<>(optionList);
		}

		/** 一个标的的全部期权 */
		public synchronized ArrayList<PbStockRecord> getOptionList(int biaoDiMarket, String biaoDiCode) {
			ArrayList<PbStockRecord> list = new ArrayList<>();
			// Linear filter over the sorted list, so the result keeps expiry, strike and call/put
			// order; options put since the last sort() are not included.
			for (PbStockRecord r : optionList) {
				if (r.StockMarket == biaoDiMarket && r.StockCode.equals(biaoDiCode)) {
					list.add(r);
				}
			}
			return list;
		}

		/**
		 * 把期权（找不到时再找标的）的数据复制到 record，返回是否有变化：record 原是此合约时，看它与最新数据是否不同；
		 * record 是新的（或别的合约）时，看此合约是否在最近一次快照应答/推送中更新。force 为 true 时找到即返回 true，
		 * 没有此合约时返回 false
		 */
		public synchronized boolean getData(PbStockRecord record, int market, String code, boolean force) {
			// Options take precedence over underlyings with the same key.
			PbStockRecord src = options.get(key(market, code));
			if (src == null) {
				src = biaoDis.get(key(market, code));
			}
			// Example: a page that passes back the record it filled last time gets true only when
			// the values differ; a blank record gets true only if the last packet touched this
			// contract.
			return fill(record, src, force, lastUpdated.contains(key(market, code)));
		}

		/** 同 getData，只找标的 */
		public synchronized boolean getBiaoDiData(PbStockRecord record, int market, String code, boolean force) {
			return fill(record, biaoDis.get(key(market, code)), force, lastUpdated.contains(key(market, code)));
		}

		/** 标的按市场、代码排序，期权按标的、到期日、行权价、认购认沽排序 */
		public synchronized void sort() {
			ArrayList<PbStockRecord> bd = new ArrayList<>(biaoDis.values());
			Collections.sort(bd, new Comparator<PbStockRecord>() {
				@Override
				public int compare(PbStockRecord a, PbStockRecord b) {
					if (a.MarketID != b.MarketID) {
						// Short ids are promoted to int, so this subtraction can't overflow.
						return a.MarketID - b.MarketID;
					}
					return a.ContractID.compareTo(b.ContractID);
				}
			});
			ArrayList<PbStockRecord> op = new ArrayList<>(options.values());
			Collections.sort(op, new Comparator<PbStockRecord>() {
				@Override
				public int compare(PbStockRecord a, PbStockRecord b) {
					if (a.StockMarket != b.StockMarket) {
						return a.StockMarket - b.StockMarket;
					}
					int c = a.StockCode.compareTo(b.StockCode);
					if (c != 0) {
						return c;
					}
					if (a.ExpireDate != b.ExpireDate) {
						// Earlier expiry sorts first; it is compared explicitly rather than by
						// subtraction.
						return a.ExpireDate < b.ExpireDate ? -1 : 1;
					}
					c = Double.compare(a.StrikePrice, b.StrikePrice);
					if (c != 0) {
						return c;
					}
					if (a.CallOrPut != b.CallOrPut) {
						return a.CallOrPut - b.CallOrPut;
					}
					// Contract code as the last tie-breaker keeps the order the same across
					// repeated sorts.
					return a.ContractID.compareTo(b.ContractID);
				}
			});
			// Both lists are replaced together while holding the set's lock.
			biaoDiList = bd;
			optionList = op;
		}

		/**
		 * Linear scan over all options. parseOptionInfoData uses it to decide whether an
		 * underlying belongs to this set, so options must be put before their underlyings.
		 */
		synchronized boolean hasOptionOf(short market, String code) {
			for (PbStockRecord r : options.values()) {
				if (r.StockMarket == market && r.StockCode.equals(code)) {
					return true;
				}
			}
			return false;
		}

		/** 放入期权，列表到 sort() 时更新 */
		synchronized void putOption(PbStockRecord r) {
			put(options, r);
		}

		synchronized void putBiaoDi(PbStockRecord r) {
			put(biaoDis, r);
		}

		synchronized void clearLastUpdated() {
			lastUpdated.clear();
		}

		/** 更新快照，返回是否有此合约 */
		synchronized boolean updateQuote(short market, String code, JSONObject q) {
			// Marked before the lookup, even when this set holds no such contract.
			lastUpdated.add(key(market, code));
			boolean found = false;
			PbStockRecord r = options.get(key(market, code));
			// A contract held both as an option and as an underlying in this set gets the snapshot
			// in both records.
			if (r != null) {
				setQuote(r, q);
				found = true;
			}
			r = biaoDis.get(key(market, code));
			if (r != null) {
				setQuote(r, q);
				found = true;
			}
			return found;
		}

		private static boolean fill(PbStockRecord record, PbStockRecord src, boolean force, boolean updatedLast) {
			if (src == null || record == null) {
				return false;
			}
			// Same contract means same market and same code. src's code is the receiver of equals,
			// so a null code in record just compares as different.
			boolean sameContract = record.MarketID == src.MarketID && src.ContractID.equals(record.ContractID);
			// Cases: force gives true; for the same contract, true when sameAs reports a
			// difference; for another contract, the lastUpdated flag.
			boolean changed = force || (sameContract ? !record.sameAs(src) : updatedLast);
			// The copy happens whenever both records exist, so record always ends up holding the
			// latest data, whatever is returned.
			record.copyFrom(src);
			return changed;
		}
	}

	// ------------------------------------------------------------------ replies

	/** 合约信息应答（功能号 2）：{"data":[静态信息]} */
	public void parseStockInfoData(JSONObject jo) {
		JSONArray data = dataOf(jo);
		if (data == null) {
			return;
		}
		synchronized (otherRecords) {
			for (Object o : data) {
				// put keeps an existing snapshot, so resent static info does not lose quotes.
				put(otherRecords, staticRecord((JSONObject) o));
			}
		}
	}

	/**
	 * 期权基础数据应答（功能号 5）：期权按市场归入个股期权（配置的 QQ 市场）或期货期权（QHQQ 市场），
	 * 标的归入有其期权的一组
	 */
	public void parseOptionInfoData(JSONObject jo) {
		JSONArray data = dataOf(jo);
		if (data == null) {
			return;
		}
		// Market lists are read from the ini file on every reply and compared as strings: MarketID
		// 5 matches the entry "5".
		ArrayList<String> qqMarkets = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
		ArrayList<String> qhqqMarkets = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
		ArrayList<PbStockRecord> biaoDis = new ArrayList<>();
		for (Object o : data) {
			PbStockRecord r = staticRecord((JSONObject) o);
			String mk = PbSTD.IntToString(r.MarketID);
			// Non-options are held back until every option of this reply is stored, because
			// hasOptionOf needs them; options whose market is in neither list are dropped.
			if (!r.isOption()) {
				biaoDis.add(r);
			} else if (qqMarkets.contains(mk)) {
				hqDataQQ.putOption(r);
			} else if (qhqqMarkets.contains(mk)) {
				hqDataQHQQ.putOption(r);
			}
		}
		for (PbStockRecord r : biaoDis) {
			// An underlying that has no option in either set, from this reply or earlier ones, is
			// dropped.
			if (hqDataQQ.hasOptionOf(r.MarketID, r.ContractID)) {
				hqDataQQ.putBiaoDi(r);
			}
			if (hqDataQHQQ.hasOptionOf(r.MarketID, r.ContractID)) {
				// The futures-option set gets its own copy, so quote updates and fill() in one set
				// never touch the other set's record.
				PbStockRecord copy = new PbStockRecord();
				copy.copyFrom(r);
				hqDataQHQQ.putBiaoDi(copy);
			}
		}
		// Re-sorts so the lists include the new contracts; the maps are already up to date.
		hqDataQQ.sort();
		hqDataQHQQ.sort();
	}

	/** 快照应答与推送（功能号 10/16）：{"data":[快照]} */
	public void parseHQQuotationData(JSONObject jo, int functionNo) {
		JSONArray data = dataOf(jo);
		if (data == null) {
			return;
		}
		// Cleared per packet, so lastUpdated only ever describes the latest reply or push.
		hqDataQQ.clearLastUpdated();
		hqDataQHQQ.clearLastUpdated();
		for (Object o : data) {
			JSONObject q = (JSONObject) o;
			short market = (short) PbSTD.StringToInt(q.getAsString("MarketID"));
			String code = q.getAsString("ContractID");
			if (code == null) {
				continue;
			}
			boolean found = hqDataQQ.updateQuote(market, code, q);
			// updateQuote is on the left of ||, so the futures-option set is updated even when the
			// stock-option set already found the contract.
			found = hqDataQHQQ.updateQuote(market, code, q) || found;
			synchronized (otherRecords) {
				PbStockRecord r = otherRecords.get(key(market, code));
				// An unknown contract gets a new record, named from the name table or "" without
				// one. A contract already in otherRecords is updated even when an option set also
				// holds it.
				if (r == null && !found) {
					r = new PbStockRecord();
					r.MarketID = market;
					r.ContractID = code;
					r.ContractName = getContractName(market, code);
					otherRecords.put(key(market, code), r);
				}
				if (r != null) {
					setQuote(r, q);
				}
			}
		}
	}

	/** 通用数据应答（功能号 999）：其中的全局参数没有页面读 */
	public void parseGlobalParamInfoData(JSONObject jo) {
	}

	/** 市场状态推送（功能号 17/25）：{"data":[{"MarketID","Status"}]}，有市场的状态变化时返回 true */
	public boolean parseMarketStatusData(JSONObject jo) {
		JSONArray data = dataOf(jo);
		if (data == null) {
			return false;
		}
		boolean changed = false;
		synchronized (marketStatus) {
			for (Object o : data) {
				JSONObject m = (JSONObject) o;
				int market = PbSTD.StringToInt(m.getAsString("MarketID"));
				int status = PbSTD.StringToInt(m.getAsString("Status"));
				Integer old = marketStatus.put(market, status);
				// A market seen for the first time and a changed status both count; old is unboxed
				// for the comparison.
				if (old == null || old != status) {
					changed = true;
				}
			}
		}
		return changed;
	}

	/** 行情模块的市场信息（HQGetMarketInfo 的 JSON） */
	public void parseMarketInfoData(JSONObject jo, int market) {
		if (jo == null) {
			return;
		}
		synchronized (marketInfos) {
			marketInfos.put(market, jo);
		}
		// Market info can also seed the status, which a later status push overwrites.
		if (jo.containsKey("Status")) {
			synchronized (marketStatus) {
				marketStatus.put(market, PbSTD.StringToInt(jo.getAsString("Status")));
			}
		}
	}

	public boolean isMarketInfoExist(int market) {
		synchronized (marketInfos) {
			return marketInfos.containsKey(market);
		}
	}

	public boolean isNameTableExist(short market) {
		synchronized (nameTables) {
			// Cast to int because the keys are Integer; a short would box to Short and never
			// match.
			return nameTables.containsKey((int) market);
		}
	}

	public void setCodeTableDataFromNative(PbNameTable nameTable, int market) {
		if (nameTable == null) {
			return;
		}
		synchronized (nameTables) {
			nameTables.put(market, nameTable);
		}
	}

	/** 码表中的合约名称，没有时为 "" */
	public String getContractName(int market, String code) {
		synchronized (nameTables) {
			PbNameTable table = nameTables.get(market);
			if (table != null) {
				// Linear search of the table's entries; the first exact code match wins.
				for (PbNameTable.Entry e : table.entries) {
					if (e.code.equals(code)) {
						return e.name;
					}
				}
			}
		}
		return "";
	}

	/**
	 * 任一合约的数据（期权、标的或其他）复制到 record，没有此合约时返回 false
	 */
	public boolean getStockRecord(PbStockRecord record, int market, String code) {
		// With force set, getData returns true whenever the contract is found. Stock options are
		// checked first, then futures options, then otherRecords.
		if (hqDataQQ.getData(record, market, code, true) || hqDataQHQQ.getData(record, market, code, true)) {
			return true;
		}
		synchronized (otherRecords) {
			return PbOptionSet.fill(record, otherRecords.get(key(market, code)), true, true);
		}
	}

	/**
	 * 分时走势应答（功能号 11）：{"MarketID","ContractID","PreClose","PreSettle","data":[{"Time","Price","Volume"}]}。
	 * record 不为空且不是应答的合约时返回 null（过时的应答）
	 */
	public ArrayList<PbTrendRecord> parseHQTrendData(JSONObject jo, PbStockRecord record) {
		if (jo == null) {
			return null;
		}
		// Staleness is checked only when the reply names a contract; a reply without ContractID is
		// always parsed.
		if (record != null && jo.containsKey("ContractID")) {
			if (!record.ContractID.equals(jo.getAsString("ContractID"))
					|| record.MarketID != PbSTD.StringToInt(jo.getAsString("MarketID"))) {
				return null;
			}
		}
		// Missing or non-array data gives an empty list, so null means only no reply or a stale
		// one.
		ArrayList<PbTrendRecord> list = new ArrayList<>();
		JSONArray data = dataOf(jo);
		if (data != null) {
			for (Object o : data) {
				JSONObject p = (JSONObject) o;
				PbTrendRecord t = new PbTrendRecord();
				t.time = PbSTD.StringToInt(p.getAsString("Time"));
				t.now = PbSTD.StringToDouble(p.getAsString("Price"));
				// Volume is parsed as a number and truncated, so "12.0" becomes 12.
				t.volume = (long) PbSTD.StringToDouble(p.getAsString("Volume"));
				list.add(t);
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ requests

	/** 请求一个合约的分时走势（功能号 11），返回请求号（失败为负数），应答用 parseHQTrendData 解析 */
	public int requestTrend(int owner, int receiver, short market, String code) {
		PbHQService hq = getHQService();
		if (hq == null) {
			return -1;
		}
		PbJSONObject req = new PbJSONObject();
		// Market goes as a string under key "3" and code under "4", the same pair requestHQPush
		// uses for each entry.
		req.put("3", PbSTD.IntToString(market), false);
		req.put("4", code, false);
		return hq.HQQueryTrend(owner, receiver, req.toJSONString());
	}

	/** 请求一组合约的快照（功能号 10），之后这些合约的行情变化以推送（90000/10）到达；返回请求号（失败为负数） */
	public int requestHQPush(int owner, int receiver, ArrayList<PbCodeInfo> codes) {
		PbHQService hq = getHQService();
		// An empty or null code list sends nothing and returns -1.
		if (hq == null || codes == null || codes.isEmpty()) {
			return -1;
		}
		PbJSONArray arr = new PbJSONArray();
		for (PbCodeInfo c : codes) {
			PbJSONObject entry = new PbJSONObject();
			entry.put("3", PbSTD.IntToString(c.MarketID), false);
			entry.put("4", c.ContractID, false);
			// Each entry is added as serialized JSON text.
			arr.add(entry.getString());
		}
		PbJSONObject req = new PbJSONObject();
		req.put("2", arr.getString(), true);
		return hq.HQQueryQuotation(owner, receiver, req.toJSONString());
	}

	PbHQService getHQService() {
		// Queried only while the holder is empty: a failed lookup is retried on the next call, and
		// a found service is reused.
		if (hqModule.mModuleObj == null) {
			PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
		}
		return (PbHQService) hqModule.mModuleObj;
	}

	// ------------------------------------------------------------------ helpers

	static String key(int market, String code) {
		// Market 2 and code "AB" give "2:AB".
		return market + ":" + code;
	}

	/** 放入合约，替换同一合约时保留原快照 */
	private static void put(HashMap<String, PbStockRecord> map, PbStockRecord r) {
		PbStockRecord old = map.put(key(r.MarketID, r.ContractID), r);
		if (old != null) {
			// The new record takes over the old snapshot, so a static update never resets prices
			// already received.
			r.HQRecord.copyFrom(old.HQRecord);
		}
	}

	private static JSONArray dataOf(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		Object data = jo.get("data");
		// A null reply or a non-array "data" both give null, which the parse methods treat as
		// nothing to do.
		return data instanceof JSONArray ? (JSONArray) data : null;
	}

	private static PbStockRecord staticRecord(JSONObject jo) {
		PbStockRecord r = new PbStockRecord();
		r.MarketID = (short) PbSTD.StringToInt(jo.getAsString("MarketID"));
		r.ContractID = str(jo, "ContractID");
		r.ContractName = str(jo, "ContractName");
		// Absent optional fields keep PbStockRecord's own defaults.
		if (jo.containsKey("PriceDecimal")) {
			r.PriceDecimal = PbSTD.StringToInt(jo.getAsString("PriceDecimal"));
		}
		if (jo.containsKey("VolUnit")) {
			r.VolUnit = PbSTD.StringToInt(jo.getAsString("VolUnit"));
		}
		r.StockMarket = (short) PbSTD.StringToInt(jo.getAsString("StockMarket"));
		r.StockCode = str(jo, "StockCode");
		r.StrikePrice = PbSTD.StringToDouble(jo.getAsString("StrikePrice"));
		r.ExpireDate = PbSTD.StringToInt(jo.getAsString("ExpireDate"));
		r.CallOrPut = PbSTD.StringToInt(jo.getAsString("CallOrPut"));
		// The snapshot is tagged with the same contract ids, so copies carry matching ids.
		r.HQRecord.MarketID = r.MarketID;
		r.HQRecord.ContractID = r.ContractID;
		return r;
	}

	private static String str(JSONObject jo, String k) {
		String s = jo.getAsString(k);
		return s == null ? "" : s;
	}

	/** 快照字段写入记录，应答中没有的字段保持原值 */
	private static void setQuote(PbStockRecord r, JSONObject q) {
		PbStockRecord.PbHQRecord h = r.HQRecord;
		h.MarketID = r.MarketID;
		h.ContractID = r.ContractID;
		// num() keeps the old value for absent keys, so a partial push changes only the fields it
		// carries.
		h.nLastPrice = num(q, "LastPrice", h.nLastPrice);
		h.nPreClose = num(q, "PreClose", h.nPreClose);
		h.nPreSettle = num(q, "PreSettle", h.nPreSettle);
		h.nOpen = num(q, "Open", h.nOpen);
		h.nBuyPrice = num(q, "BuyPrice", h.nBuyPrice);
		h.nSellPrice = num(q, "SellPrice", h.nSellPrice);
		// Integer fields go through double and are truncated.
		h.volume = (long) num(q, "Volume", h.volume);
		h.openInterest = (long) num(q, "OpenInterest", h.openInterest);
		h.currentCJ = (long) num(q, "CurrentVolume", h.currentCJ);
		h.nUpdateTime = (int) num(q, "UpdateTime", h.nUpdateTime);
		h.nTradeDate = (int) num(q, "TradeDate", h.nTradeDate);
	}

	private static double num(JSONObject q, String k, double def) {
		return q.containsKey(k) ? PbSTD.StringToDouble(q.getAsString(k)) : def;
	}
}
