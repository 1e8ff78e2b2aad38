/*
 * Tracks trade logins and routes trade requests, replies and pushes per connection id (cid). login
 * allocates a new cid and parks the user in a pending map. The data loop feeds the login reply to
 * parseJYData, which moves the user to the logged-in map, makes it current and sends the first
 * money, position, order and deal queries. Replies and pushes are stored in that cid's PbTradeData
 * only while the cid belongs to a logged-in user, then forwarded to the set handler. The user maps
 * share the instance lock, while calls into the trade module run outside it.
 */
package com.galrero.uimanager.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.jyunit.PbJYService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade data manager: the trade users by cid, the current one, their PbTradeData, and the requests to
 * the trade module (module 90002). Every request returns its request number (negative when it
 * could not be sent); the reply comes back through the data loop as message 1000 to the
 * receiver page, after parseJYData has put it into the user's PbTradeData.
 */
public class PbJYDataManager {
	/**
	 * Module id put into every forwarded bundle.
	 */
	public static final int MODULE_ID = 90002;
	public static final int FUNC_LOGIN = 6011;
	public static final int FUNC_MONEY = 6012;
	public static final int FUNC_HOLDSTOCK = 6016;
	public static final int FUNC_DRCJ = 6017;
	public static final int FUNC_DRWT = 6020;
	public static final int FUNC_WT = 6021;
	public static final int FUNC_CD = 6022;
	public static final int FUNC_XJ = 6075;
	public static final int FUNC_ZSZY = 1005;
	/**
	 * Order push: changes today's orders through UpdateDRWT instead of replacing the list.
	 */
	public static final int PUSH_WT = 56005;

	private static PbJYDataManager instance;

	/** logged-in users by cid, in login order */
	private final LinkedHashMap<Integer, PbUser> mUsers = new LinkedHashMap<>();
	/** users whose login reply has not come yet */
	private final LinkedHashMap<Integer, PbUser> mLoggingUsers = new LinkedHashMap<>();
	/**
	 * Trade data by cid. getTradeData creates entries on demand, so this map can hold cids that
	 * have no user.
	 */
	private final LinkedHashMap<Integer, PbTradeData> mTradeData = new LinkedHashMap<>();
	/** callbacks of stop-loss list requests by request number */
	private final LinkedHashMap<Integer, Runnable> mZSZYCallbacks = new LinkedHashMap<>();
	/**
	 * -1 means no current user, and send() then refuses requests made for cid -1.
	 */
	private int mCurrentCid = -1;
	/**
	 * cids start at 1 and only grow, so a cid is never reused within the process.
	 */
	private int mNextCid = 1;
	private Handler mHandler;
	/**
	 * Trade module object, looked up once and then used for every cid.
	 */
	private PbJYService mService;

	private PbJYDataManager() {
	}

	public static synchronized PbJYDataManager getInstance() {
		if (instance == null) {
			instance = new PbJYDataManager();
		}
		return instance;
	}

	/**
	 * The cid matters only for the first successful lookup; after that the cached service answers
	 * for every cid, and a null result is retried on the next call.
	 */
	private synchronized PbJYService getService(int cid) {
		if (mService == null) {
			PbModuleObject obj = new PbModuleObject();
			PbPlatMainController.getInstance().queryModule("PbModuleTrade", cid, obj);
			mService = (PbJYService) obj.mModuleObj;
		}
		return mService;
	}

	// ---------------------------------------------------------------- users

	public synchronized PbUser getCurrentUser() {
		return mUsers.get(mCurrentCid);
	}

	public synchronized int getCurrentCid() {
		return mCurrentCid;
	}

	public synchronized PbUser getUser(int cid) {
		return mUsers.get(cid);
	}

	/** The logged-in users, in login order. */
	public synchronized ArrayList<PbUser> getUserList() {
		return new ArrayList<>(mUsers.values());
	}

	/** Makes a logged-in user current; false when no such user. */
	public synchronized boolean setCurrentCid(int cid) {
		if (!mUsers.containsKey(cid)) {
			return false;
		}
		mCurrentCid = cid;
		return true;
	}

	/** True when a user is logged in and current. */
	public synchronized boolean checkCurrentUserValid() {
		return mUsers.get(mCurrentCid) != null;
	}

	/** The trade data of the current user (an empty one when none is logged in). */
	public synchronized PbTradeData getCurrentTradeData() {
		// With no current user this creates and keeps an entry under -1.
		return getTradeData(mCurrentCid);
	}

	public synchronized PbTradeData getTradeData(int cid) {
		// Created on demand, so callers always get a non-null object.
		PbTradeData data = mTradeData.get(cid);
		if (data == null) {
			data = new PbTradeData();
			mTradeData.put(cid, data);
		}
		return data;
	}

	/**
	 * The handler of the trade view shown now. After parseJYData/parseJYPushData have filled
	 * PbTradeData, each trade reply (1000) and push (1002) is also sent to it, with the data
	 * loop's bundle keys, unless the loop itself delivers that message to the same handler.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	// ---------------------------------------------------------------- connection

	/** True when the cid's trade channel is up (logged in). cid -1: the current user. */
	public boolean isTradeConnected(int cid) {
		// -1 is replaced by the current cid, which may itself be -1.
		cid = cid < 0 ? getCurrentCid() : cid;
		PbJYService service = getService(cid);
		return service != null && service.getModuleStatus(cid) == PbJYService.STATUS_CONNECTED;
	}

	/** Reconnects the cid's trade channel; module statuses 2 then 20 (or 1) follow. */
	public int reconnect(int cid) {
		cid = cid < 0 ? getCurrentCid() : cid;
		PbJYService service = getService(cid);
		return service == null ? -1 : service.JYReConnect(cid);
	}

	// ---------------------------------------------------------------- requests

	/**
	 * Logs an account in on a new cid. The reply (function 6011) goes to the receiver page and to
	 * the handler of setHandler; on success the user is current before that, and money,
	 * positions, orders and deals are queried. Failure: negative errorCode, text in field "2".
	 */
	public int login(String account, String password, int owner, int receiver) {
		int cid;
		synchronized (this) {
			// The cid is taken and the user parked under the lock before sending, so even a fast
			// reply finds the pending user.
			cid = mNextCid++;
			mLoggingUsers.put(cid, new PbUser(cid, account, password));
		}
		JSONObject param = new JSONObject();
		param.put("account", account);
		param.put("password", password);
		int reqNo = send(cid, owner, receiver, FUNC_LOGIN, param);
		// A failed send leaves no pending user behind.
		if (reqNo < 0) {
			synchronized (this) {
				mLoggingUsers.remove(cid);
			}
		}
		return reqNo;
	}

	/** 资金 (6012) */
	public int Request_Money(int cid, int owner, int receiver) {
		return send(cid, owner, receiver, FUNC_MONEY, new JSONObject());
	}

	/** Positions (6016); market/code "" for all positions. */
	public int Request_HoldStock(int cid, int owner, int receiver, String market, String code) {
		JSONObject param = new JSONObject();
		// A null market or code becomes "", which asks for all positions.
		param.put("54", market == null ? "" : market);
		param.put("63", code == null ? "" : code);
		return send(cid, owner, receiver, FUNC_HOLDSTOCK, param);
	}

	/** 当日委托 (6020) */
	public int Request_DRWT(int cid, int owner, int receiver) {
		return send(cid, owner, receiver, FUNC_DRWT, new JSONObject());
	}

	/** 当日成交 (6017) */
	public int Request_DRCJ(int cid, int owner, int receiver) {
		return send(cid, owner, receiver, FUNC_DRCJ, new JSONObject());
	}

	/**
	 * 委托 (6021). market: trade market ("54"); mmlb "0" buy / "1" sell; kpbz "0" open / "1"
	 * close; bdbz "0" / "1" covered; name may be null. Reply data[0]: "65" order number, "156"
	 * status.
	 */
	public int Request_WT(int cid, int owner, int receiver, String market, String code, String name,
			String mmlb, String kpbz, String price, String volume, String bdbz) {
		JSONObject param = new JSONObject();
		param.put("54", market);
		param.put("63", code);
		if (name != null) {
			param.put("64", name);
		}
		param.put("112", mmlb);
		param.put("113", kpbz);
		param.put("129", price);
		param.put("130", volume);
		// A null or empty bdbz becomes "0".
		param.put("125", bdbz == null || bdbz.isEmpty() ? "0" : bdbz);
		return send(cid, owner, receiver, FUNC_WT, param);
	}

	/** Cancels (6022) the order with order number wtbh ("65"). */
	public int Request_WTCD(int cid, int owner, int receiver, String wtbh) {
		JSONObject param = new JSONObject();
		param.put("65", wtbh);
		return send(cid, owner, receiver, FUNC_CD, param);
	}

	/** Cancels (6022) an order record of GetDRWT(). */
	public int Request_WTCD(int cid, int owner, int receiver, JSONObject order) {
		// A null order sends a null order number.
		return Request_WTCD(cid, owner, receiver, order == null ? null : order.getAsString("65"));
	}

	/** Quote request (6075) for a contract (trade market "54", code "63"). */
	public int Request_XJ(int cid, int owner, int receiver, String market, String code) {
		JSONObject param = new JSONObject();
		param.put("54", market);
		param.put("63", code);
		return send(cid, owner, receiver, FUNC_XJ, param);
	}

	/**
	 * 止盈止损列表 (1005). The entries go to PbTradeData.mZSZYArray; onReturn (may be null) runs
	 * on the data loop's thread after that, before message 1000.
	 */
	public int Request_ZSZY(int cid, int owner, int receiver, Runnable onReturn) {
		int reqNo = send(cid, owner, receiver, FUNC_ZSZY, new JSONObject());
		// Registered only when the request was sent, keyed by its request number, so each callback
		// runs at most once, on the reply with that number.
		if (reqNo >= 0 && onReturn != null) {
			synchronized (this) {
				mZSZYCallbacks.put(reqNo, onReturn);
			}
		}
		return reqNo;
	}

	private int send(int cid, int owner, int receiver, int functionNO, JSONObject param) {
		// A negative cid means the current user; with nobody logged in, nothing is sent.
		if (cid < 0) {
			cid = getCurrentCid();
		}
		if (cid < 0) {
			return -1;
		}
		PbJYService service = getService(cid);
		if (service == null) {
			return -1;
		}
		return service.WTRequest(cid, owner, receiver, functionNO, param.toJSONString());
	}

	// ---------------------------------------------------------------- replies and pushes

	/** A reply of the trade module (called by PbDataLoopThread before message 1000). */
	public void parseJYData(JSONObject jData, int functionNO, long errorCode, int owner, int receiver,
			int reservId, int requestNO) {
		// reservId carries the cid the request was sent on.
		int cid = reservId;
		if (functionNO == FUNC_LOGIN) {
			// Login replies always go to parseLogin, which also clears the pending user when the
			// login failed.
			parseLogin(jData, errorCode, cid);
		} else if (errorCode >= 0 && jData != null) {
			// Only successful replies for a logged-in cid are stored; replies for other cids are
			// still forwarded below.
			PbTradeData data = getTradeDataIfUser(cid);
			if (data != null) {
				store(data, functionNO, jData);
			}
		}
		if (functionNO == FUNC_ZSZY) {
			Runnable callback;
			synchronized (this) {
				// Removed under the lock and run outside it. It also runs for failed replies, and
				// on success only after the list was stored.
				callback = mZSZYCallbacks.remove(requestNO);
			}
			if (callback != null) {
				callback.run();
			}
		}

		Bundle bundle = new Bundle();
		bundle.putInt("moduleId", MODULE_ID);
		bundle.putInt("reservId", reservId);
		bundle.putInt("owner", owner);
		bundle.putInt("recver", receiver);
		bundle.putInt("requestNO", requestNO);
		bundle.putInt("functionNO", functionNO);
		bundle.putLong("errorCode", errorCode);
		// Each reply is forwarded as one complete pack.
		bundle.putInt("isLastPack", 1);
		bundle.putInt("size", jData == null ? 0 : jData.size());
		bundle.putSerializable("jData", jData);
		notifyHandler(1000, bundle);
	}

	/** A push of the trade module (called by PbDataLoopThread before message 1002). */
	public void parseJYPushData(JSONObject jData, int functionNO, long errorCode, int reservId) {
		PbTradeData data = getTradeDataIfUser(reservId);
		if (data == null) {
			return;	// a channel no user is on any more
		}
		if (jData != null) {
			store(data, functionNO, jData);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("moduleId", MODULE_ID);
		bundle.putInt("reservId", reservId);
		bundle.putInt("functionNO", functionNO);
		bundle.putInt("size", jData == null ? 0 : jData.size());
		bundle.putSerializable("jData", jData);
		notifyHandler(1002, bundle);
	}

	private static void store(PbTradeData data, int functionNO, JSONObject jData) {
		switch (functionNO) {
		case PUSH_WT:
			// Order pushes merge their "data" array into today's orders.
			data.UpdateDRWT((JSONArray) jData.get("data"));
			break;
		case FUNC_MONEY:
			data.SetMoney(jData);
			break;
		case FUNC_HOLDSTOCK:
			data.SetHoldStock(jData);
			break;
		case FUNC_DRCJ:
			data.SetDRCJ(jData);
			break;
		case FUNC_DRWT:
			data.SetDRWT(jData);
			break;
		case FUNC_ZSZY:
			// Replaces the stop-loss list, so it is in place before the Request_ZSZY callback
			// runs.
			data.mZSZYArray = (JSONArray) jData.get("data");
			break;
		default:
			break;
		}
	}

	/**
	 * Gate for storing: a cid not in mUsers (pending, failed or replaced) gets null instead of a
	 * new PbTradeData.
	 */
	private synchronized PbTradeData getTradeDataIfUser(int cid) {
		if (!mUsers.containsKey(cid)) {
			return null;
		}
		return getTradeData(cid);
	}

	private void parseLogin(JSONObject jData, long errorCode, int cid) {
		PbUser user;
		synchronized (this) {
			// The pending entry is removed first, so a failed login leaves nothing behind.
			user = mLoggingUsers.remove(cid);
		}
		if (user == null || errorCode < 0 || jData == null) {
			return;
		}
		JSONArray markets = (JSONArray) jData.get("markets");
		if (markets != null) {
			for (Object o : markets) {
				JSONObject m = (JSONObject) o;
				Number hq = m.getAsNumber("hqMarket");
				if (hq != null) {
					// Registers the trade-to-quote market mapping in PbTradeData, keyed by the
					// trade market in field "54".
					PbTradeData.SetMarketMapping(m.getAsString("54"), hq.intValue());
				}
			}
		}
		JSONArray data = (JSONArray) jData.get("data");
		if (data != null && !data.isEmpty()) {
			// Only the first data entry is read, for the login type, the incremental-query flag
			// and the navigation title and colour.
			JSONObject info = (JSONObject) data.get(0);
			user.setLoginType(info.getAsString("loginType"));
			user.setIncreQueryFlag(info.getAsString("increQueryFlag"));
			user.setNodeNav(info.getAsString("navTitle"), info.getAsString("navColor"));
		}
		synchronized (this) {
			// the same account logged in before: its older channel is dropped
			Integer old = null;
			// Scans every user; if there are several matches, the last one in login order is
			// replaced.
			for (PbUser u : mUsers.values()) {
				if (u.getAccount().equals(user.getAccount())) {
					old = u.getCid();
				}
			}
			if (old != null) {
				// After removal, pushes for the old cid are ignored by parseJYPushData.
				mUsers.remove(old);
				mTradeData.remove(old);
			}
			mUsers.put(cid, user);
			// A new PbTradeData replaces anything created earlier for this cid.
			mTradeData.put(cid, new PbTradeData());
			mCurrentCid = cid;
		}
		// Sent only after the user is in mUsers and current, so the replies pass
		// getTradeDataIfUser; owner and receiver are 0.
		Request_Money(cid, 0, 0);
		Request_HoldStock(cid, 0, 0, "", "");
		Request_DRWT(cid, 0, 0);
		Request_DRCJ(cid, 0, 0);
	}

	/** Sends a copy to the set handler unless the data loop delivers the message to it anyway. */
	private void notifyHandler(int what, Bundle bundle) {
		Handler handler = mHandler;
		// Skips when no handler is set, or when PbUIManager routes this bundle to the same
		// handler, so the page does not get the message twice.
		if (handler == null || PbUIManager.getInstance().getTargetHandler(bundle) == handler) {
			return;
		}
		// The message comes from the handler's pool and carries the same bundle.
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
