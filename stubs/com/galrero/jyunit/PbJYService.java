/*
 * Stand-in for the trade module of the native trading platform (module 90002, the client of the
 * trade server): an in-process trade server keeping its state in memory, loaded from the "trade"
 * section of the stand-in data file (PbStubData). It answers every request on a worker thread
 * through the platform's data callback and pushes 56005 (plus money/positions/deals) after each
 * order change.
 */
package com.galrero.jyunit;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbDataCallBack;
import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.PbStubData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Simulates a trade server in memory: WTRequest gives each request a number from a shared counter
 * and queues it on one daemon worker thread, so requests run one at a time, in order. handle
 * parses the JSON text, with bad text becoming an empty object. It demands a logged-in cid for
 * every function except 6011, and turns a TradeError into reply fields "1"/"2" plus an error code
 * before calling DataAllReturn. Changed orders are then pushed, with money, positions and deals,
 * to every cid on that account. Markets and accounts load lazily from the "trade" section, and
 * stubReloadData drops them.
 */
public class PbJYService {
	public static final int MODULE_ID = 90002;
	public static final int STATUS_DISCONNECTED = 1;
	public static final int STATUS_CONNECTING = 2;
	public static final int STATUS_CONNECTED = 20;

	public static final int FUNC_LOGIN = 6011;
	public static final int FUNC_MONEY = 6012;
	public static final int FUNC_HOLDSTOCK = 6016;
	public static final int FUNC_DRCJ = 6017;
	public static final int FUNC_DRWT = 6020;
	public static final int FUNC_WT = 6021;
	public static final int FUNC_CD = 6022;
	public static final int FUNC_XJ = 6075;
	public static final int FUNC_ZSZY = 1005;
	public static final int PUSH_WT = 56005;

	/** request numbers start far from the quote module's, so the two never meet */
	private static final AtomicInteger sReqNo = new AtomicInteger(1000001);

	/** One worker thread: every request is handled there, in order. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "PbJYService");
		t.setDaemon(true);
		return t;
	});

	/** logged-in account of each cid */
	private final Map<Integer, String> sessions = new ConcurrentHashMap<>();
	/** account a cid last logged in with (for a reconnect) */
	private final Map<Integer, String> lastAccounts = new ConcurrentHashMap<>();

	/** trade market ("54") -> {hqMarket, kind option|future|stock, unit, marginRate, decimals} */
	private Map<String, JSONObject> markets;
	private Map<String, Account> accounts;

	// ------------------------------------------------------------------ API

	/**
	 * Sends a request (functionNO, param: a JSON object text) for channel cid. Returns its
	 * request number; the reply comes through the data callback's DataAllReturn(90002, cid, owner,
	 * recver, requestNO, functionNO, errorCode, 1, size, jData).
	 */
	public int WTRequest(int cid, int owner, int recver, int functionNO, String param) {
		int reqNo = sReqNo.getAndIncrement();
		worker.execute(() -> handle(cid, owner, recver, reqNo, functionNO, param));
		return reqNo;
	}

	/** 20 when cid is logged in, else 1. */
	public int getModuleStatus(int cid) {
		return sessions.containsKey(cid) ? STATUS_CONNECTED : STATUS_DISCONNECTED;
	}

	/** Reconnects cid with the account it last logged in with: status 2, then 20 (or 1). */
	public int JYReConnect(int cid) {
		worker.execute(() -> {
			status(cid, STATUS_CONNECTING, null);
			String account = lastAccounts.get(cid);
			if (account != null && getAccounts().containsKey(account)) {
				sessions.put(cid, account);
				status(cid, STATUS_CONNECTED, null);
			} else {
				sessions.remove(cid);
				JSONObject err = new JSONObject();
				err.put("ErrID", "-1101");
				err.put("Error", "无此用户名");
				status(cid, STATUS_DISCONNECTED, err);
			}
		});
		return 0;
	}

	/** Stand-in control (tests): drops the server state and sessions; the next request rebuilds them from PbStubData. */
	public void stubReloadData() {
		worker.execute(() -> {
			synchronized (this) {
				accounts = null;
				markets = null;
			}
			sessions.clear();
			lastAccounts.clear();
		});
	}

	// ------------------------------------------------------------------ requests

	private void handle(int cid, int owner, int recver, int reqNo, int functionNO, String param) {
		JSONObject p = null;
		try {
			Object parsed = param == null ? null : JSONValue.parse(param);
			p = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
		} catch (Exception e) {
			p = new JSONObject();
		}
		JSONObject reply;
		long errorCode = 0;
		try {
			if (functionNO == FUNC_LOGIN) {
				reply = login(cid, p);
			} else {
				Account acc = sessions.containsKey(cid) ? getAccounts().get(sessions.get(cid)) : null;
				if (acc == null) {
					throw new TradeError(-1, "交易未登录");
				}
				switch (functionNO) {
				case FUNC_MONEY:
					reply = rows(acc.money(this));
					break;
				case FUNC_HOLDSTOCK:
					reply = positions(acc, str(p.getAsString("54")), str(p.getAsString("63")));
					break;
				case FUNC_DRCJ:
					reply = rowsOf(acc.deals);
					break;
				case FUNC_DRWT:
					reply = rowsOf(acc.orders);
					break;
				case FUNC_WT:
					reply = order(acc, p);
					break;
				case FUNC_CD:
					reply = cancel(acc, p);
					break;
				case FUNC_XJ:
					reply = inquiry(acc, p);
					break;
				case FUNC_ZSZY:
					reply = rowsOf(acc.stopLoss);
					break;
				default:
					throw new TradeError(-1, "不支持的功能号" + functionNO);
				}
			}
		} catch (TradeError e) {
			errorCode = e.code;
			reply = new JSONObject();
			reply.put("1", String.valueOf(e.code));
			reply.put("2", e.getMessage());
		} catch (RuntimeException e) {
			errorCode = -1;
			reply = new JSONObject();
			reply.put("1", "-1");
			reply.put("2", "交易服务处理失败: " + e);
		}
		JSONArray changed = (JSONArray) reply.remove("order");
		PbDataCallBack cb = PbPlatMainController.getInstance().getDataCallBack();
		if (cb != null) {
			cb.DataAllReturn(MODULE_ID, cid, owner, recver, reqNo, functionNO, errorCode, 1, reply.size(), reply);
		}
		if (changed != null) {
			pushChanges(sessions.get(cid), changed);
		}
		if (errorCode >= 0 && functionNO == FUNC_LOGIN) {
			status(cid, STATUS_CONNECTED, null);
		}
	}

	private JSONObject login(int cid, JSONObject p) throws TradeError {
		String account = str(p.getAsString("account"));
		Account acc = getAccounts().get(account);
		if (acc == null) {
			throw new TradeError(-1101, "无此用户名");
		}
		if (!acc.password.equals(str(p.getAsString("password")))) {
			throw new TradeError(-1100, "登陆口令非法");
		}
		if (acc.expired) {
			throw new TradeError(-1103, "用户已到期");
		}
		sessions.put(cid, account);
		lastAccounts.put(cid, account);
		JSONObject info = new JSONObject();
		info.put("account", acc.account);
		info.put("loginType", acc.loginType);
		info.put("name", acc.name);
		info.put("increQueryFlag", acc.increQueryFlag);
		info.put("navTitle", acc.navTitle);
		info.put("navColor", acc.navColor);
		JSONObject reply = rows(info);
		JSONArray ms = new JSONArray();
		for (Map.Entry<String, JSONObject> e : getMarkets().entrySet()) {
			JSONObject m = new JSONObject();
			m.put("54", e.getKey());
			m.put("hqMarket", e.getValue().getAsNumber("hqMarket"));
			ms.add(m);
		}
		reply.put("markets", ms);
		return reply;
	}

	private JSONObject positions(Account acc, String market, String code) {
		JSONArray list = new JSONArray();
		for (Position pos : acc.positions) {
			if ((!market.isEmpty() && !market.equals(pos.market)) || (!code.isEmpty() && !code.equalsIgnoreCase(pos.code))) {
				continue;
			}
			list.add(pos.record(this, acc));
		}
		JSONObject reply = new JSONObject();
		reply.put("data", list);
		return reply;
	}

	/** 6021: checks, then files the order; it fills at once at the last price when its price reaches it. */
	private JSONObject order(Account acc, JSONObject p) throws TradeError {
		String market = str(p.getAsString("54"));
		String code = str(p.getAsString("63"));
		JSONObject m = getMarkets().get(market);
		if (m == null || code.isEmpty()) {
			throw new TradeError(-1, "无此合约");
		}
		String mmlb = str(p.getAsString("112"));
		String kpbz = str(p.getAsString("113"));
		if (!"0".equals(mmlb) && !"1".equals(mmlb)) {
			throw new TradeError(-1, "买卖方向错误");
		}
		if (isStock(m)) {
			kpbz = "0".equals(mmlb) ? "0" : "1";
		} else if (!"0".equals(kpbz) && !"1".equals(kpbz)) {
			throw new TradeError(-1, "开平标志错误");
		}
		String bdbz = "1".equals(p.getAsString("125")) ? "1" : "0";
		double price = num(p.getAsString("129"));
		int volume = (int) num(p.getAsString("130"));
		if (!(price > 0)) {
			throw new TradeError(-1, "委托价格错误");
		}
		if (volume <= 0) {
			throw new TradeError(-1, "委托数量错误");
		}
		Order o = new Order();
		o.market = market;
		o.code = code;
		o.name = p.getAsString("64") != null ? p.getAsString("64") : nameOf(acc, market, code);
		o.mmlb = mmlb;
		o.kpbz = kpbz;
		o.bdbz = bdbz;
		o.price = price;
		o.volume = volume;
		o.time = now();
		o.status = "1";
		if ("1".equals(kpbz)) {
			Position pos = acc.find(market, code, closedDir(m, mmlb), bdbz);
			int available = pos == null ? 0 : pos.qty - acc.pendingClose(pos);
			if (volume > available) {
				throw new TradeError(-1, "可用持仓不足");
			}
		}
		double need = acc.need(this, o);
		if (need > acc.available(this) + 1e-6) {
			throw new TradeError(-1, "可用资金不足");
		}
		o.wtbh = String.valueOf(acc.nextWtbh++);
		acc.orders.add(o);
		double last = lastPrice(market, code);
		if (!Double.isNaN(last) && ("0".equals(mmlb) ? price >= last - 1e-9 : price <= last + 1e-9)) {
			acc.fill(this, o, last);
		}
		return orderReply(o);
	}

	/** data[0] {"65": order number, "156": status}, and the changed order for the 56005 push. */
	private JSONObject orderReply(Order o) {
		JSONObject r = new JSONObject();
		r.put("65", o.wtbh);
		r.put("156", o.status);
		JSONObject reply = rows(r);
		JSONArray changed = new JSONArray();
		changed.add(o.record(this));
		reply.put("order", changed);
		return reply;
	}

	/** 6022: a pending order becomes cancelled ("4", or "5" when partly filled). */
	private JSONObject cancel(Account acc, JSONObject p) throws TradeError {
		String wtbh = str(p.getAsString("65"));
		Order o = null;
		for (Order item : acc.orders) {
			if (item.wtbh.equals(wtbh)) {
				o = item;
			}
		}
		if (o == null) {
			throw new TradeError(-1, "委托不存在");
		}
		if (!cancelable(o.status)) {
			throw new TradeError(-1, "该委托状态不允许撤单");
		}
		o.status = o.filled > 0 ? "5" : "4";
		return orderReply(o);
	}

	/** 6075: an inquiry for an option contract whose quote is known. */
	private JSONObject inquiry(Account acc, JSONObject p) throws TradeError {
		String market = str(p.getAsString("54"));
		String code = str(p.getAsString("63"));
		JSONObject m = getMarkets().get(market);
		if (m == null || code.isEmpty() || Double.isNaN(lastPrice(market, code))) {
			throw new TradeError(-1, "无此合约");
		}
		if (!"option".equals(m.getAsString("kind"))) {
			throw new TradeError(-1, "非期权合约不能询价");
		}
		JSONObject r = new JSONObject();
		r.put("54", market);
		r.put("63", code);
		r.put("158", now());
		return rows(r);
	}

	// ------------------------------------------------------------------ pushes and status

	private void pushChanges(String account, JSONArray changedOrders) {
		PbDataCallBack cb = PbPlatMainController.getInstance().getDataCallBack();
		Account acc = account == null ? null : getAccounts().get(account);
		if (cb == null || acc == null) {
			return;
		}
		for (Map.Entry<Integer, String> s : sessions.entrySet()) {
			if (!account.equals(s.getValue())) {
				continue;
			}
			int cid = s.getKey();
			JSONObject wt = new JSONObject();
			wt.put("data", changedOrders);
			cb.DataPush(MODULE_ID, cid, PUSH_WT, wt.size(), wt);
			JSONObject money = rows(acc.money(this));
			cb.DataPush(MODULE_ID, cid, FUNC_MONEY, money.size(), money);
			JSONObject hold = positions(acc, "", "");
			cb.DataPush(MODULE_ID, cid, FUNC_HOLDSTOCK, hold.size(), hold);
			JSONObject deals = rowsOf(acc.deals);
			cb.DataPush(MODULE_ID, cid, FUNC_DRCJ, deals.size(), deals);
		}
	}

	private void status(int cid, int status, JSONObject jData) {
		PbDataCallBack cb = PbPlatMainController.getInstance().getDataCallBack();
		if (cb != null) {
			cb.ModulCurStatus(MODULE_ID, cid, status, jData == null ? 0 : jData.size(), jData);
		}
	}

	// ------------------------------------------------------------------ quotes and markets

	/** The contract's last price from the quote stand-in, NaN when unknown. */
	double lastPrice(String market, String code) {
		JSONObject m = getMarkets().get(market);
		if (m == null || m.getAsNumber("hqMarket") == null) {
			return Double.NaN;
		}
		PbModuleObject obj = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, obj);
		if (!(obj.mModuleObj instanceof PbHQService)) {
			return Double.NaN;
		}
		double last = ((PbHQService) obj.mModuleObj).getLastPrice(m.getAsNumber("hqMarket").intValue(), code);
		return last > 0 ? last : Double.NaN;
	}

	/** A contract's name: from a position of the account, else from the quote data, else its code. */
	private String nameOf(Account acc, String market, String code) {
		String name = acc.nameOf(market, code);
		Number hq = market(market).getAsNumber("hqMarket");
		if (!name.equals(code) || hq == null) {
			return name;
		}
		Object contracts = PbStubData.section("hq").get("contracts");
		if (contracts instanceof JSONArray) {
			for (Object o : (JSONArray) contracts) {
				JSONObject c = (JSONObject) o;
				Number m = c.getAsNumber("MarketID");
				if (m != null && m.intValue() == hq.intValue() && code.equals(c.getAsString("ContractID"))
						&& c.getAsString("ContractName") != null) {
					return c.getAsString("ContractName");
				}
			}
		}
		return code;
	}

	JSONObject market(String market) {
		JSONObject m = getMarkets().get(market);
		return m == null ? new JSONObject() : m;
	}

	static boolean isStock(JSONObject m) {
		return "stock".equals(m.getAsString("kind"));
	}

	/** The direction ("112") of the position an order closes: a sell closes a long (0). */
	static String closedDir(JSONObject m, String mmlb) {
		if (isStock(m)) {
			return "0";
		}
		return "1".equals(mmlb) ? "0" : "1";
	}

	static double unit(JSONObject m) {
		Number n = m.getAsNumber("unit");
		return n == null ? 1 : n.doubleValue();
	}

	static double marginRate(JSONObject m) {
		Number n = m.getAsNumber("marginRate");
		return n == null ? 0 : n.doubleValue();
	}

	String fmtPrice(String market, double v) {
		Number d = market(market).getAsNumber("decimals");
		return String.format(Locale.US, "%." + (d == null ? 2 : d.intValue()) + "f", v);
	}

	static String fmt2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private synchronized Map<String, JSONObject> getMarkets() {
		load();
		return markets;
	}

	private synchronized Map<String, Account> getAccounts() {
		load();
		return accounts;
	}

	private void load() {
		if (accounts != null) {
			return;
		}
		JSONObject section = PbStubData.section("trade");
		markets = new HashMap<>();
		JSONArray ms = (JSONArray) section.get("markets");
		if (ms != null) {
			for (Object o : ms) {
				JSONObject m = (JSONObject) o;
				markets.put(m.getAsString("54"), m);
			}
		}
		accounts = new HashMap<>();
		JSONArray as = (JSONArray) section.get("accounts");
		if (as != null) {
			for (Object o : as) {
				Account acc = new Account(this, (JSONObject) o);
				accounts.put(acc.account, acc);
			}
		}
	}

	static String str(String s) {
		return s == null ? "" : s.trim();
	}

	static double num(String s) {
		if (s == null || s.trim().isEmpty()) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
	}

	static JSONObject rows(JSONObject row) {
		JSONArray list = new JSONArray();
		list.add(row);
		JSONObject reply = new JSONObject();
		reply.put("data", list);
		return reply;
	}

	private JSONObject rowsOf(List<? extends Record> items) {
		JSONArray list = new JSONArray();
		for (Record r : items) {
			list.add(r.record(this));
		}
		JSONObject reply = new JSONObject();
		reply.put("data", list);
		return reply;
	}

	/** Orders not yet sent, sent or partly filled ("0", "1", "2") can be cancelled */
	static boolean cancelable(String status) {
		return "0".equals(status) || "1".equals(status) || "2".equals(status);
	}

	static String statusText(String status) {
		switch (status) {
		case "0":
			return "未报";
		case "1":
			return "已报";
		case "2":
			return "部分成交";
		case "3":
			return "全部成交";
		case "4":
			return "已撤";
		case "5":
			return "部撤";
		case "6":
			return "废单";
		default:
			return "";
		}
	}

	// ------------------------------------------------------------------ server state

	private static class TradeError extends Exception {
		final int code;

		TradeError(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	private interface Record {
		JSONObject record(PbJYService s);
	}

	private static class Order implements Record {
		String wtbh, market, code, name, mmlb, kpbz, bdbz, time, status;
		double price, fillPrice;
		int volume, filled;

		public JSONObject record(PbJYService s) {
			JSONObject r = new JSONObject();
			r.put("54", market);
			r.put("63", code);
			r.put("64", name);
			r.put("65", wtbh);
			r.put("112", mmlb);
			r.put("113", kpbz);
			r.put("125", bdbz);
			r.put("129", s.fmtPrice(market, price));
			r.put("130", String.valueOf(volume));
			r.put("131", String.valueOf(filled));
			r.put("132", filled > 0 ? s.fmtPrice(market, fillPrice) : "0");
			r.put("156", status);
			r.put("157", statusText(status));
			r.put("158", time);
			return r;
		}
	}

	private static class Deal implements Record {
		String cjbh, wtbh, market, code, name, mmlb, kpbz, bdbz, time;
		double price;
		int volume;

		public JSONObject record(PbJYService s) {
			JSONObject r = new JSONObject();
			r.put("54", market);
			r.put("63", code);
			r.put("64", name);
			r.put("65", wtbh);
			r.put("66", cjbh);
			r.put("112", mmlb);
			r.put("113", kpbz);
			r.put("125", bdbz);
			r.put("133", s.fmtPrice(market, price));
			r.put("134", String.valueOf(volume));
			r.put("158", time);
			return r;
		}
	}

	private static class Position {
		String market, code, name, dir, bdbz;
		int qty;
		double cost, margin;

		JSONObject record(PbJYService s, Account acc) {
			double last = s.lastPrice(market, code);
			JSONObject r = new JSONObject();
			r.put("54", market);
			r.put("63", code);
			r.put("64", name);
			r.put("112", dir);
			r.put("125", bdbz);
			r.put("135", String.valueOf(qty));
			r.put("136", s.fmtPrice(market, cost));
			r.put("137", String.valueOf(Math.max(0, qty - acc.pendingClose(this))));
			r.put("138", Double.isNaN(last) ? "" : s.fmtPrice(market, last));
			r.put("141", fmt2(pl(s)));
			r.put("152", fmt2(margin));
			return r;
		}

		/** P/L at the last price (none while it is unknown) */
		double pl(PbJYService s) {
			double last = s.lastPrice(market, code);
			return ((Double.isNaN(last) ? cost : last) - cost) * qty * unit(s.market(market)) * ("0".equals(dir) ? 1 : -1);
		}

		/** what the position adds to the equity: its value (options, stocks) or its P/L (futures) */
		double value(PbJYService s) {
			JSONObject m = s.market(market);
			if ("future".equals(m.getAsString("kind"))) {
				return pl(s);
			}
			double last = s.lastPrice(market, code);
			return (Double.isNaN(last) ? cost : last) * qty * unit(m) * ("0".equals(dir) ? 1 : -1);
		}
	}

	private static class StopLoss implements Record {
		final JSONObject src;

		StopLoss(JSONObject src) {
			this.src = src;
		}

		/** the cloud record: conditionID, status and its condition as a JSON text */
		public JSONObject record(PbJYService s) {
			JSONObject contract = new JSONObject();
			contract.put("ExchangeCode", src.getAsString("54"));
			contract.put("ContractCode", src.getAsString("63"));
			JSONObject attach = new JSONObject();
			attach.put("Contract", contract);
			attach.put("Direction", src.getAsString("112"));
			attach.put("CoveredOption", "1".equals(src.getAsString("125")) ? "1" : "0");
			attach.put("Volume", str(src.getAsString("volume")));
			JSONArray attaches = new JSONArray();
			attaches.add(attach);
			JSONObject condition = new JSONObject();
			condition.put("AttachObject", attaches);
			condition.put("StopLossPrice", str(src.getAsString("stopLossPrice")));
			condition.put("TakeProfitPrice", str(src.getAsString("takeProfitPrice")));
			JSONObject r = new JSONObject();
			r.put("conditionID", str(src.getAsString("id")));
			r.put("conditionValue", condition.toJSONString());
			r.put("status", str(src.getAsString("status")).isEmpty() ? "0" : src.getAsString("status"));
			return r;
		}
	}

	private static class Account {
		final String account, password, loginType, name, increQueryFlag, navTitle, navColor;
		final boolean expired;
		double balance;
		int nextWtbh = 1;
		int nextCjbh = 1;
		final List<Position> positions = new ArrayList<>();
		final List<Order> orders = new ArrayList<>();
		final List<Deal> deals = new ArrayList<>();
		final List<StopLoss> stopLoss = new ArrayList<>();

		Account(PbJYService s, JSONObject a) {
			account = str(a.getAsString("account"));
			password = str(a.getAsString("password"));
			loginType = str(a.getAsString("loginType"));
			name = str(a.getAsString("name"));
			increQueryFlag = a.getAsString("increQueryFlag") == null ? "1" : a.getAsString("increQueryFlag");
			navTitle = str(a.getAsString("navTitle"));
			navColor = str(a.getAsString("navColor"));
			expired = Boolean.TRUE.equals(a.get("expired"));
			balance = num(a.getAsString("balance"));
			for (Object o : list(a, "positions")) {
				JSONObject r = (JSONObject) o;
				Position pos = new Position();
				pos.market = str(r.getAsString("54"));
				pos.code = str(r.getAsString("63"));
				pos.name = r.getAsString("64") == null ? pos.code : r.getAsString("64");
				pos.dir = "1".equals(r.getAsString("112")) ? "1" : "0";
				pos.bdbz = "1".equals(r.getAsString("125")) ? "1" : "0";
				pos.qty = (int) num(r.getAsString("135"));
				pos.cost = num(r.getAsString("136"));
				pos.margin = marginOf(s.market(pos.market), pos.dir, pos.bdbz, pos.cost, pos.qty);
				positions.add(pos);
			}
			for (Object o : list(a, "orders")) {
				JSONObject r = (JSONObject) o;
				Order ord = new Order();
				ord.market = str(r.getAsString("54"));
				ord.code = str(r.getAsString("63"));
				ord.name = r.getAsString("64") == null ? ord.code : r.getAsString("64");
				ord.mmlb = "1".equals(r.getAsString("112")) ? "1" : "0";
				ord.kpbz = "1".equals(r.getAsString("113")) ? "1" : "0";
				ord.bdbz = "1".equals(r.getAsString("125")) ? "1" : "0";
				ord.price = num(r.getAsString("129"));
				ord.volume = (int) num(r.getAsString("130"));
				ord.filled = (int) num(r.getAsString("131"));
				ord.fillPrice = num(r.getAsString("132"));
				ord.status = r.getAsString("156") == null ? "1" : r.getAsString("156");
				ord.time = r.getAsString("158") == null ? "09:30:00" : r.getAsString("158");
				ord.wtbh = r.getAsString("65") == null ? String.valueOf(nextWtbh) : r.getAsString("65");
				nextWtbh = Math.max(nextWtbh, (int) num(ord.wtbh) + 1);
				orders.add(ord);
			}
			for (Object o : list(a, "deals")) {
				JSONObject r = (JSONObject) o;
				Deal d = new Deal();
				d.market = str(r.getAsString("54"));
				d.code = str(r.getAsString("63"));
				d.name = r.getAsString("64") == null ? d.code : r.getAsString("64");
				d.wtbh = str(r.getAsString("65"));
				d.cjbh = r.getAsString("66") == null ? String.valueOf(nextCjbh) : r.getAsString("66");
				nextCjbh = Math.max(nextCjbh, (int) num(d.cjbh) + 1);
				d.mmlb = "1".equals(r.getAsString("112")) ? "1" : "0";
				d.kpbz = "1".equals(r.getAsString("113")) ? "1" : "0";
				d.bdbz = "1".equals(r.getAsString("125")) ? "1" : "0";
				d.price = num(r.getAsString("133"));
				d.volume = (int) num(r.getAsString("134"));
				d.time = r.getAsString("158") == null ? "09:30:00" : r.getAsString("158");
				deals.add(d);
			}
			for (Object o : list(a, "stopLoss")) {
				stopLoss.add(new StopLoss((JSONObject) o));
			}
		}

		private static JSONArray list(JSONObject a, String key) {
			Object v = a.get(key);
			return v instanceof JSONArray ? (JSONArray) v : new JSONArray();
		}

		/** the margin a position of that side takes: shorts of options (not covered) and futures */
		static double marginOf(JSONObject m, String dir, String bdbz, double price, int qty) {
			String kind = m.getAsString("kind");
			if ("future".equals(kind) || ("option".equals(kind) && "1".equals(dir) && !"1".equals(bdbz))) {
				return price * qty * unit(m) * marginRate(m);
			}
			return 0;
		}

		Position find(String market, String code, String dir, String bdbz) {
			for (Position pos : positions) {
				if (pos.market.equals(market) && pos.code.equalsIgnoreCase(code) && pos.dir.equals(dir)
						&& pos.bdbz.equals(bdbz)) {
					return pos;
				}
			}
			return null;
		}

		String nameOf(String market, String code) {
			for (Position pos : positions) {
				if (pos.market.equals(market) && pos.code.equalsIgnoreCase(code)) {
					return pos.name;
				}
			}
			return code;
		}

		/** unfilled quantity of pending close orders on a position */
		int pendingClose(Position pos) {
			int sum = 0;
			for (Order o : orders) {
				if ((cancelable(o.status)) && "1".equals(o.kpbz)
						&& o.market.equals(pos.market) && o.code.equalsIgnoreCase(pos.code) && o.bdbz.equals(pos.bdbz)
						&& pos.dir.equals("1".equals(o.mmlb) ? "0" : "1")) {
					sum += o.volume - o.filled;
				}
			}
			return sum;
		}

		/** the funds an order ties up while pending (premium or price to pay, or margin) */
		double need(PbJYService s, Order o) {
			JSONObject m = s.market(o.market);
			int left = o.volume - o.filled;
			String kind = m.getAsString("kind");
			if ("future".equals(kind)) {
				return "0".equals(o.kpbz) ? o.price * left * unit(m) * marginRate(m) : 0;
			}
			if ("0".equals(o.mmlb)) {
				return o.price * left * unit(m);
			}
			if ("option".equals(kind) && "0".equals(o.kpbz)) {
				return marginOf(m, "1", o.bdbz, o.price, left);
			}
			return 0;
		}

		double frozen(PbJYService s) {
			double sum = 0;
			for (Order o : orders) {
				if (cancelable(o.status)) {
					sum += need(s, o);
				}
			}
			return sum;
		}

		double margin() {
			double sum = 0;
			for (Position pos : positions) {
				sum += pos.margin;
			}
			return sum;
		}

		double available(PbJYService s) {
			return balance - margin() - frozen(s);
		}

		/** 资金: 93 可用, 94 权益, 95 冻结, 96 保证金, 97 余额, 98 市值, 141 浮动盈亏 */
		JSONObject money(PbJYService s) {
			double value = 0;
			double pl = 0;
			for (Position pos : positions) {
				value += pos.value(s);
				pl += pos.pl(s);
			}
			JSONObject r = new JSONObject();
			r.put("93", fmt2(available(s)));
			r.put("94", fmt2(balance + value));
			r.put("95", fmt2(frozen(s)));
			r.put("96", fmt2(margin()));
			r.put("97", fmt2(balance));
			r.put("98", fmt2(value));
			r.put("141", fmt2(pl));
			return r;
		}

		/** Fills the whole order at price px: position, balance, margin and a deal. */
		void fill(PbJYService s, Order o, double px) {
			JSONObject m = s.market(o.market);
			String kind = m.getAsString("kind");
			int q = o.volume - o.filled;
			double u = unit(m);
			if ("0".equals(o.kpbz)) {
				String dir = "stock".equals(kind) ? "0" : ("0".equals(o.mmlb) ? "0" : "1");
				Position pos = find(o.market, o.code, dir, o.bdbz);
				if (pos == null) {
					pos = new Position();
					pos.market = o.market;
					pos.code = o.code;
					pos.name = o.name;
					pos.dir = dir;
					pos.bdbz = o.bdbz;
					positions.add(pos);
				}
				pos.cost = (pos.cost * pos.qty + px * q) / (pos.qty + q);
				pos.qty += q;
				pos.margin += marginOf(m, dir, o.bdbz, px, q);
				if (!"future".equals(kind)) {
					balance += ("0".equals(dir) ? -1 : 1) * px * q * u;
				}
			} else {
				Position pos = find(o.market, o.code, closedDir(m, o.mmlb), o.bdbz);
				if (pos == null || pos.qty <= 0) {
					return;
				}
				q = Math.min(q, pos.qty);
				if ("future".equals(kind)) {
					balance += (px - pos.cost) * q * u * ("0".equals(pos.dir) ? 1 : -1);
				} else {
					balance += ("0".equals(pos.dir) ? 1 : -1) * px * q * u;
				}
				pos.margin -= pos.margin * q / pos.qty;
				pos.qty -= q;
				if (pos.qty == 0) {
					positions.remove(pos);
				}
			}
			o.filled += q;
			o.fillPrice = px;
			o.status = o.filled >= o.volume ? "3" : "2";
			Deal d = new Deal();
			d.cjbh = String.valueOf(nextCjbh++);
			d.wtbh = o.wtbh;
			d.market = o.market;
			d.code = o.code;
			d.name = o.name;
			d.mmlb = o.mmlb;
			d.kpbz = o.kpbz;
			d.bdbz = o.bdbz;
			d.price = px;
			d.volume = q;
			d.time = now();
			deals.add(d);
		}
	}
}
