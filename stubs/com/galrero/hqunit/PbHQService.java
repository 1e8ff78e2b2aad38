/*
 * Stand-in for the native quote module (module 90000) and its quote server: a small in-process
 * server over the "hq" section of the stand-in data file (markets, underlyings, options, quotes,
 * trend points, quote accounts). Every request gets its own request number and is answered on a
 * worker thread through the platform's data callback.
 */
package com.galrero.hqunit;

import com.galrero.platform.PbDataCallBack;
import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.PbStubData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PbHQService {
	public static final int MODULE_ID = 90000;

	public static final int FUNC_QUOTATION = 10;
	public static final int FUNC_TREND = 11;
	public static final int FUNC_CONFIGFILE = 0xB60000;

	private static final AtomicInteger requestNo = new AtomicInteger(0);

	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "PbHQService");
		t.setDaemon(true);
		return t;
	});

	private final Object lock = new Object();
	// the server's state, loaded from the data file
	private ArrayList<JSONObject> markets;
	private LinkedHashMap<String, JSONObject> contracts;	// "market:code" -> contract (with "Quote")
	private HashMap<String, ArrayList<long[]>> trends;	// "market:code" -> points {HHMM, price*10000, volume}

	private String loginAccount = "";
	private String loginPassword = "";
	private volatile int serverIndex = -1;
	private volatile boolean connected;
	private final HashMap<Integer, Boolean> failNext = new HashMap<>();	// function -> true timeout / false error

	// ---------------------------------------------------------------- connection

	/** Keeps the quote account for the next HQReConnect; an empty account is a plain login. */
	public int HQSetLoginInfo(String account, String password) {
		loginAccount = account == null ? "" : account.trim();
		loginPassword = password == null ? "" : password;
		return 0;
	}

	/** Picks a server by index (-1: the fastest) from the data's "servers"; an index past them fails with status 21 on connect. */
	public int setSpecficServer(int index) {
		serverIndex = index;
		return 0;
	}

	/**
	 * (Re)connects and logs in: status 2, then 4 and 5 with {"Markets":[...]}, then 20; on a refused
	 * login status 1 with ErrID/Error.
	 */
	public int HQReConnect(int index) {
		final String account = loginAccount;
		final String password = loginPassword;
		final int server = serverIndex;
		connected = false;
		worker.execute(() -> {
			sendStatus(2, new JSONObject());
			JSONArray servers = (JSONArray) section().get("servers");
			if (server >= 0 && (servers == null || server >= servers.size())) {
				// the chosen server can't be reached: report 21 and take the fastest one
				serverIndex = -1;
				sendStatus(21, new JSONObject());
			}
			JSONObject err = checkLogin(account, password);
			if (err != null) {
				sleep(200);	// the server's round trip, so a retry loop doesn't spin
				sendStatus(1, err);
				return;
			}
			connected = true;
			JSONObject mk = new JSONObject();
			mk.put("Markets", marketIds());
			sendStatus(4, mk);
			sendStatus(5, mk);
			sendStatus(20, new JSONObject());
		});
		return 0;
	}

	public boolean isConnected() {
		return connected;
	}

	private JSONObject checkLogin(String account, String password) {
		if (account.isEmpty()) {
			return null;
		}
		JSONArray accounts = (JSONArray) section().get("accounts");
		JSONObject found = null;
		if (accounts != null) {
			for (Object o : accounts) {
				JSONObject a = (JSONObject) o;
				if (account.equals(a.getAsString("Account"))) {
					found = a;
					break;
				}
			}
		}
		if (found == null) {
			return error("-1101", "无此用户名");
		}
		if (!password.equals(found.getAsString("Password"))) {
			return error("-1100", "登陆口令非法");
		}
		if (isTrue(found.get("Expired"))) {
			return error("-1103", "用户已到期");
		}
		return null;
	}

	private static JSONObject error(String id, String text) {
		JSONObject jo = new JSONObject();
		jo.put("ErrID", id);
		jo.put("Error", text);
		return jo;
	}

	// ---------------------------------------------------------------- requests

	/** Base data (function 5) of the markets in {"2":[{"3":"market"},...]}: their options and those options' underlyings. */
	public int HQQueryBaseData(int owner, int recver, int functionNo, String json) {
		return request(owner, recver, functionNo, () -> {
			ArrayList<String> mks = new ArrayList<>();
			for (JSONObject e : entries(json)) {
				mks.add(e.getAsString("3"));
			}
			JSONArray data = new JSONArray();
			synchronized (lock) {
				ArrayList<String> under = new ArrayList<>();
				for (JSONObject c : contracts().values()) {
					if (mks.contains(c.getAsString("MarketID")) && !isEmpty(c.getAsString("StockCode"))) {
						data.add(staticInfo(c));
						String uk = c.getAsString("StockMarket") + ":" + c.getAsString("StockCode");
						if (!under.contains(uk)) {
							under.add(uk);
						}
					}
				}
				for (String uk : under) {
					JSONObject u = contracts().get(uk);
					if (u != null) {
						data.add(staticInfo(u));
					}
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("data", data);
			return reply;
		});
	}

	/** General data (function 999): the server's global parameters. */
	public int HQQueryGeneralData(int owner, int recver, int functionNo, String json) {
		return request(owner, recver, functionNo, () -> {
			JSONObject general = (JSONObject) section().get("general");
			JSONObject reply = new JSONObject();
			JSONArray data = new JSONArray();
			data.add(general == null ? new JSONObject() : copy(general));
			reply.put("data", data);
			return reply;
		});
	}

	/** Quotes (function 10) of {"2":[{"3":"market"[,"4":"code"]},...]}; a market without a code means all its contracts. */
	public int HQQueryQuotation(int owner, int recver, String json) {
		return request(owner, recver, FUNC_QUOTATION, () -> {
			JSONArray data = new JSONArray();
			synchronized (lock) {
				ArrayList<String> done = new ArrayList<>();
				for (JSONObject e : entries(json)) {
					String mk = e.getAsString("3");
					String code = e.getAsString("4");
					for (Map.Entry<String, JSONObject> c : contracts().entrySet()) {
						JSONObject ct = c.getValue();
						if (mk != null && mk.equals(ct.getAsString("MarketID"))
								&& (isEmpty(code) || code.equals(ct.getAsString("ContractID")))
								&& !done.contains(c.getKey())) {
							done.add(c.getKey());
							data.add(quote(ct));
						}
					}
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("data", data);
			return reply;
		});
	}

	/** Trend points (function 11) of one contract: {"3":"market","4":"code"}. */
	public int HQQueryTrend(int owner, int recver, String json) {
		return request(owner, recver, FUNC_TREND, () -> {
			JSONObject req = parse(json);
			String key = req.getAsString("3") + ":" + req.getAsString("4");
			JSONObject reply = new JSONObject();
			JSONArray data = new JSONArray();
			synchronized (lock) {
				JSONObject c = contracts().get(key);
				if (c == null) {
					return null;
				}
				JSONObject q = quoteOf(c);
				reply.put("MarketID", c.get("MarketID"));
				reply.put("ContractID", c.get("ContractID"));
				reply.put("PreClose", q.get("PreClose"));
				reply.put("PreSettle", q.get("PreSettle"));
				ArrayList<long[]> points = trends.get(key);
				if (points != null) {
					for (long[] p : points) {
						JSONObject jp = new JSONObject();
						jp.put("Time", (int) p[0]);
						jp.put("Price", p[1] / 10000.0);
						jp.put("Volume", p[2]);
						data.add(jp);
					}
				}
			}
			reply.put("data", data);
			return reply;
		});
	}

	/**
	 * Config file (function 0xB60000): {"2":size,"3":date,"4":time} of the copy the app holds. When it
	 * differs from the server's, the files matching filePath ("..\\block\\*.ini" or one name) are
	 * written to savePath + "block/". The reply carries FileSize, FileDate, FileTime and Files (written).
	 */
	public int HQQueryConfigFile(int owner, int recver, String filePath, String savePath, String json) {
		return request(owner, recver, FUNC_CONFIGFILE, () -> {
			JSONObject cfg = (JSONObject) section().get("configFile");
			if (cfg == null) {
				return null;
			}
			JSONObject req = parse(json);
			JSONObject reply = new JSONObject();
			reply.put("FileSize", cfg.getAsString("FileSize"));
			reply.put("FileDate", cfg.getAsString("FileDate"));
			reply.put("FileTime", cfg.getAsString("FileTime"));
			JSONArray written = new JSONArray();
			boolean same = cfg.getAsString("FileSize").equals(req.getAsString("2"))
					&& cfg.getAsString("FileDate").equals(req.getAsString("3"))
					&& cfg.getAsString("FileTime").equals(req.getAsString("4"));
			JSONObject files = (JSONObject) cfg.get("Files");
			if (!same && files != null && savePath != null) {
				String wanted = filePath == null ? "*.ini" : filePath.replace('\\', '/');
				wanted = wanted.substring(wanted.lastIndexOf('/') + 1);
				File dir = new File(savePath, "block");
				dir.mkdirs();
				for (String name : files.keySet()) {
					if (wanted.equals(name) || (wanted.startsWith("*") && name.endsWith(wanted.substring(1)))) {
						try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
							out.write(files.getAsString(name).getBytes(StandardCharsets.UTF_8));
							written.add(name);
						} catch (Exception e) {
							return null;
						}
					}
				}
			}
			reply.put("Files", written);
			return reply;
		});
	}

	/** Writes the market's info JSON (UTF-8) into buf; returns its length, or -1 (unknown market / too small). */
	public int HQGetMarketInfo(byte[] buf, int len, short market) {
		JSONObject info = null;
		synchronized (lock) {
			for (JSONObject m : markets()) {
				if (String.valueOf(market).equals(m.getAsString("MarketID"))) {
					info = copy(m);
				}
			}
		}
		if (info == null || buf == null) {
			return -1;
		}
		byte[] bytes = info.toJSONString().getBytes(StandardCharsets.UTF_8);
		if (bytes.length > Math.min(len, buf.length)) {
			return -1;
		}
		System.arraycopy(bytes, 0, buf, 0, bytes.length);
		return bytes.length;
	}

	/** Fills the name table of one market; returns the number of contracts (0 when none). */
	public int HQGetNameTableBinary(PbNameTable nameTable, int market) {
		if (nameTable == null) {
			return -1;
		}
		nameTable.entries.clear();
		synchronized (lock) {
			for (JSONObject c : contracts().values()) {
				if (String.valueOf(market).equals(c.getAsString("MarketID"))) {
					nameTable.entries.add(new PbNameTable.Entry(c.getAsString("ContractID"), c.getAsString("ContractName")));
				}
			}
		}
		return nameTable.entries.size();
	}

	/** The server's last price of a contract (used by the trade stand-in); NaN when unknown. */
	public double getLastPrice(int market, String code) {
		synchronized (lock) {
			JSONObject c = contracts().get(market + ":" + code);
			return c == null ? Double.NaN : toDouble(quoteOf(c).get("LastPrice"));
		}
	}

	// ---------------------------------------------------------------- stand-in controls (tests, sample runs)

	/**
	 * A trade at price (one lot): the contract's last price, high/low, volume and trend change, and
	 * the quote is pushed (module 90000, function 10). Returns false for an unknown contract.
	 */
	public boolean stubSetLastPrice(int market, String code, double price) {
		JSONObject push;
		synchronized (lock) {
			JSONObject c = contracts().get(market + ":" + code);
			if (c == null) {
				return false;
			}
			JSONObject q = quoteOf(c);
			int time = Math.max(toInt(q.get("UpdateTime")), nowTime());
			q.put("LastPrice", price);
			q.put("High", toDouble(q.get("High")) == 0 ? price : Math.max(toDouble(q.get("High")), price));
			q.put("Low", toDouble(q.get("Low")) == 0 ? price : Math.min(toDouble(q.get("Low")), price));
			if (toDouble(q.get("Open")) == 0) {
				q.put("Open", price);
			}
			q.put("Volume", toLong(q.get("Volume")) + 1);
			q.put("CurrentVolume", 1);
			q.put("Amount", toDouble(q.get("Amount")) + price * Math.max(1, toInt(c.get("VolUnit"))));
			q.put("UpdateTime", time);
			addTrendPoint(market + ":" + code, time / 100000, price, 1);
			push = new JSONObject();
			JSONArray data = new JSONArray();
			data.add(quote(c));
			push.put("data", data);
		}
		final JSONObject jo = push;
		worker.execute(() -> {
			PbDataCallBack cb = callBack();
			if (cb != null) {
				cb.DataPush(MODULE_ID, 0, FUNC_QUOTATION, size(jo), jo);
			}
		});
		return true;
	}

	/** The server drops the connection: status 1 with ErrID/Error ("-1112" = the account is logged in elsewhere). */
	public void stubDisconnect(String errId, String error) {
		connected = false;
		JSONObject err = error(errId, error);
		worker.execute(() -> sendStatus(1, err));
	}

	/** The next request of functionNo times out (timeout true) or is answered with an error (errorCode -1, {"2":text}). */
	public void stubFailNext(int functionNo, boolean timeout) {
		synchronized (failNext) {
			failNext.put(functionNo, timeout);
		}
	}

	/** Drops the server's state; the next request loads it from the data again. */
	public void stubReloadData() {
		synchronized (lock) {
			markets = null;
			contracts = null;
			trends = null;
		}
	}

	// ---------------------------------------------------------------- internals

	private interface Answer {
		JSONObject compute();
	}

	/** Numbers the request and answers it on the worker; a null answer is an error reply. */
	private int request(int owner, int recver, int functionNo, Answer answer) {
		if (!connected) {
			return -1;
		}
		final int reqNo = requestNo.incrementAndGet();
		Boolean fail;
		synchronized (failNext) {
			fail = failNext.remove(functionNo);
		}
		final Boolean failMode = fail;
		worker.execute(() -> {
			PbDataCallBack cb = callBack();
			if (cb == null) {
				return;
			}
			if (failMode != null && failMode) {
				cb.DataTimeOut(MODULE_ID, 0, owner, recver, reqNo, functionNo);
				return;
			}
			JSONObject reply = failMode == null ? answer.compute() : null;
			long errorCode = 0;
			if (reply == null) {
				reply = new JSONObject();
				reply.put("1", "-1");
				reply.put("2", "请求处理失败");
				errorCode = -1;
			}
			cb.DataAllReturn(MODULE_ID, 0, owner, recver, reqNo, functionNo, errorCode, 1, size(reply), reply);
		});
		return reqNo;
	}

	private void sendStatus(int status, JSONObject jo) {
		PbDataCallBack cb = callBack();
		if (cb != null) {
			cb.ModulCurStatus(MODULE_ID, 0, status, size(jo), jo);
		}
	}

	private static PbDataCallBack callBack() {
		return PbPlatMainController.getInstance().getDataCallBack();
	}

	private static JSONObject section() {
		return PbStubData.section("hq");
	}

	private ArrayList<JSONObject> markets() {
		load();
		return markets;
	}

	private LinkedHashMap<String, JSONObject> contracts() {
		load();
		return contracts;
	}

	private void load() {
		synchronized (lock) {
			if (contracts != null) {
				return;
			}
			markets = new ArrayList<>();
			contracts = new LinkedHashMap<>();
			trends = new HashMap<>();
			JSONObject hq = section();
			JSONArray mks = (JSONArray) hq.get("markets");
			if (mks != null) {
				for (Object o : mks) {
					markets.add(copy((JSONObject) o));
				}
			}
			JSONArray cts = (JSONArray) hq.get("contracts");
			if (cts != null) {
				for (Object o : cts) {
					JSONObject c = copy((JSONObject) o);
					String key = c.getAsString("MarketID") + ":" + c.getAsString("ContractID");
					contracts.put(key, c);
					JSONArray tr = (JSONArray) c.remove("Trend");
					ArrayList<long[]> points = new ArrayList<>();
					if (tr != null) {
						for (Object p : tr) {
							JSONArray jp = (JSONArray) p;
							points.add(new long[]{toLong(jp.get(0)), Math.round(toDouble(jp.get(1)) * 10000), toLong(jp.get(2))});
						}
					}
					trends.put(key, points);
				}
			}
		}
	}

	private void addTrendPoint(String key, int hhmm, double price, long volume) {
		ArrayList<long[]> points = trends.get(key);
		if (points == null) {
			points = new ArrayList<>();
			trends.put(key, points);
		}
		long p = Math.round(price * 10000);
		if (!points.isEmpty() && points.get(points.size() - 1)[0] >= hhmm) {
			long[] last = points.get(points.size() - 1);
			last[1] = p;
			last[2] += volume;
		} else {
			points.add(new long[]{hhmm, p, volume});
		}
	}

	private JSONArray marketIds() {
		JSONArray ids = new JSONArray();
		synchronized (lock) {
			for (JSONObject m : markets()) {
				ids.add(m.getAsString("MarketID"));
			}
		}
		return ids;
	}

	private static JSONObject quoteOf(JSONObject c) {
		JSONObject q = (JSONObject) c.get("Quote");
		if (q == null) {
			q = new JSONObject();
			c.put("Quote", q);
		}
		return q;
	}

	private static final String[] STATIC_KEYS = {"MarketID", "ContractID", "ContractName", "PriceDecimal", "VolUnit",
			"StockMarket", "StockCode", "StrikePrice", "ExpireDate", "CallOrPut"};

	private static JSONObject staticInfo(JSONObject c) {
		JSONObject jo = new JSONObject();
		for (String k : STATIC_KEYS) {
			if (c.containsKey(k)) {
				jo.put(k, c.get(k));
			}
		}
		return jo;
	}

	private static JSONObject quote(JSONObject c) {
		JSONObject jo = new JSONObject();
		jo.put("MarketID", c.get("MarketID"));
		jo.put("ContractID", c.get("ContractID"));
		jo.putAll(quoteOf(c));
		return jo;
	}

	private static ArrayList<JSONObject> entries(String json) {
		ArrayList<JSONObject> list = new ArrayList<>();
		Object arr = parse(json).get("2");
		if (arr instanceof JSONArray) {
			for (Object o : (JSONArray) arr) {
				if (o instanceof JSONObject) {
					list.add((JSONObject) o);
				}
			}
		}
		return list;
	}

	private static JSONObject parse(String json) {
		try {
			Object o = JSONValue.parse(json);
			if (o instanceof JSONObject) {
				return (JSONObject) o;
			}
		} catch (Exception e) {
			// a malformed request is answered as an empty one
		}
		return new JSONObject();
	}

	private static JSONObject copy(JSONObject jo) {
		return (JSONObject) JSONValue.parse(jo.toJSONString());
	}

	private static int size(JSONObject jo) {
		return jo == null ? 0 : jo.toJSONString().length();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static boolean isTrue(Object o) {
		return o != null && ("true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString()));
	}

	private static int toInt(Object o) {
		return (int) toDouble(o);
	}

	private static long toLong(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		return (long) toDouble(o);
	}

	private static double toDouble(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return o == null ? 0 : Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Now as HHmmssSSS, the quote time format. */
	private static int nowTime() {
		Calendar c = Calendar.getInstance();
		return ((c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE)) * 100 + c.get(Calendar.SECOND)) * 1000
				+ c.get(Calendar.MILLISECOND);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
