/*
 * Drains three command queues on three worker threads and routes each command, by its type, to a
 * handler that updates the data managers and then posts a Bundle message to the UI Handler. Data
 * returns, fragment returns, pushes, timeouts and module status changes become messages 1000 to
 * 1004, and an expired certification becomes message 2000. For module 90000, several replies are
 * consumed by the data managers, and their JSON is then left out of the message. Status changes
 * can also query the native HQ module into hqModule, pull market info and name tables from it,
 * broadcast connection state within the app, and start a reconnection.
 */
package com.galrero.uimanager.uicontroll;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Nothing runs until start is called; the queues and the handler come from the caller, and each is
 * shared with whoever fills or receives them.
 */
public class PbDataLoopThread {
	private static final String TAG = "==>PbDataLoopThread";
	
	/**
	 * Each queue is only read here, and each one is drained by its own thread created in start.
	 */
	PbDataLoopQueue mainQueue;
	PbDataLoopQueue subQueue;
	PbDataLoopQueue pushQueue;
	/**
	 * Receives messages 1000 to 1004 and 2000; the senders of 1000 to 1004 skip their message when
	 * this is null.
	 */
	private Handler handler;
	
	Thread mainThread;
	Thread subThread;
	Thread pushThread;
	
	/**
	 * Passed to PbPlatMainController.queryModule while its mModuleObj is null; a non-null
	 * mModuleObj is then cast to PbHQService for the native calls.
	 */
	private PbModuleObject hqModule;
	private PbModuleObject secondaryModule;
	
	/**
	 * Volatile so that a stop call from another thread is seen by all three loops; each loop
	 * checks the flag only between commands.
	 */
	private volatile boolean running;

	/**
	 * Keeps the queues and the handler as given and creates empty module holders; no thread runs
	 * yet.
	 */
	public PbDataLoopThread(PbDataLoopQueue mainQueue,PbDataLoopQueue subQueue,PbDataLoopQueue pushQueue,Handler handler) {
		hqModule = null;
		secondaryModule = null;
		running = false;
		this.mainQueue = mainQueue;
		this.subQueue = subQueue;
		this.pushQueue = pushQueue;
		this.handler = handler;
		hqModule = new PbModuleObject();
		secondaryModule = new PbModuleObject();
	}
	
	/**
	 * The flag is set before the threads are created so each loop enters its while; all three
	 * threads share dispatchCommand and this object's state.
	 */
	public void start(){
		running = true;
		mainThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(running){
					// A null command is ignored by dispatchCommand, so the loop simply asks again.
					PbDataCommand command = mainQueue.getCommand();
					dispatchCommand(command);
				}
			}
		});
		mainThread.start();
		
		subThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(running){
					PbDataCommand command = subQueue.getCommand();
					dispatchCommand(command);
				}
			}
		});
		subThread.start();
		
		pushThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(running){
					PbDataCommand command = pushQueue.getCommand();
					dispatchCommand(command);
				}
			}
		});
		pushThread.start();
	}
	
	/**
	 * Only clears the flag; a thread waiting in getCommand leaves its loop once that call returns
	 * and the command it got has been dispatched.
	 */
	public void stop(){
		running = false;
	}
	
	/**
	 * Types 0 to 4 match the PbDataCommand constructor arguments used by PbUIManager's notify
	 * methods; null and any other type are dropped without a message.
	 */
	private void dispatchCommand(PbDataCommand command){
		if (command == null) {
			return;
		}
		switch(command.mCommandType){
		case 0:	// 数据返回
			handleDataReturn(command);
			break;
		case 1:	// 分片数据返回
			handleDataRepReturn(command);
			break;
		case 2:	// 数据推送
			handleDataPush(command);
			break;
		case 3:	// 请求超时
			handleDataTimeOut(command);
			break;
		case 4:	// 模块状态变化
			handleStatusChange(command);
			break;
		default:
			break;
		}
	}
	
	/**
	 * For module 90000, the start-up functions 2, 5, 10 and 999 update PbHQStartQueryManager and
	 * PbHQDataManager before message 1000 goes out, and a config-file reply (0xB60000) updates the
	 * query manager. Functions 2 and 10 report to the query manager before parsing, and function 5
	 * reports after parsing.
	 */
	private void handleDataReturn(PbDataCommand command){
		// Stays 1 unless a module 90000 branch clears it, which keeps jData out of message 1000;
		// the config-file reply leaves it set, so its JSON is forwarded.
		int sendData = 1;
		int moduleID = command.mModuleID;
		int functionNo = command.mFunctionNo;
		JSONObject jo = command.mJsonData;
		if (moduleID == 90000) {	// 行情模块
			switch (functionNo) {
			case 2:
				PbHQStartQueryManager.getInstance().onDataAllReturn(command);
				PbHQDataManager.getInstance().parseStockInfoData(jo);
				sendData = 0;
				break;
			case 5:
				PbLog.d("期权基础信息返回...==>");
				PbHQDataManager.getInstance().parseOptionInfoData(jo);
				PbHQStartQueryManager.getInstance().onDataAllReturn(command);
				sendData = 0;
				break;
			case 10:
				PbHQStartQueryManager.getInstance().onDataAllReturn(command);
				PbHQDataManager.getInstance().parseHQQuotationData(jo, functionNo);
				sendData = 0;
				break;
			case 17:
			case 25:
				PbLog.d("==>市场状态改变." + jo);
				sendData = 0;
				break;
			case 999:
				PbHQStartQueryManager.getInstance().onDataAllReturn(command);
				PbHQDataManager.getInstance().parseGlobalParamInfoData(jo);
				sendData = 0;
				break;
			case PbHQStartQueryManager.HQ_QUERY_FUNCTION_NO.CONFIGFILE:	// 配置文件
				PbHQStartQueryManager.getInstance().onDataAllReturn(command);
				break;
			default:
				break;
			}
		} else if (moduleID == PbJYDataManager.MODULE_ID) {	// 交易模块
			// Function 0 from the trade module is not parsed, but it is still forwarded with its
			// JSON.
			if (functionNo != 0) {
				PbJYDataManager.getInstance().parseJYData(jo, functionNo,
						command.mErrorcode, command.mhOwner, command.mhRecv,
						command.mReservid, command.mReqNo);
			}
		} else if (moduleID == 90005) {	// 自选股模块
			PbSelfStockManager.getInstance().parseSelfStock(jo);
		}
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", moduleID);
			bundle.putInt("reservId", command.mReservid);
			bundle.putInt("owner", command.mhOwner);
			bundle.putInt("recver", command.mhRecv);
			bundle.putInt("requestNO", command.mReqNo);
			bundle.putInt("functionNO", functionNo);
			bundle.putLong("errorCode", command.mErrorcode);
			bundle.putInt("isLastPack", command.mIsLastPack);
			bundle.putInt("size", command.mJsonDataSize);
			if (sendData != 0) {
				bundle.putSerializable("jData", command.mJsonData);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Each fragment passes through unparsed as message 1001 with its frame counters, and its JSON
	 * is always attached, unlike in 1000.
	 */
	private void handleDataRepReturn(PbDataCommand command){
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1001;
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", command.mModuleID);
			bundle.putInt("reservId", command.mReservid);
			bundle.putInt("owner", command.mhOwner);
			bundle.putInt("recver", command.mhRecv);
			bundle.putInt("requestNO", command.mReqNo);
			bundle.putInt("functionNO", command.mFunctionNo);
			bundle.putInt("allFrame", command.mAllFrame);
			bundle.putInt("currentFrame", command.mCurFrame);
			bundle.putInt("size", command.mJsonDataSize);
			bundle.putSerializable("jData", command.mJsonData);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	private void handleDataPush(PbDataCommand command) {
		int sendData = 1;
		int moduleID = command.mModuleID;
		int functionNo = command.mFunctionNo;
		JSONObject jo = command.mJsonData;

		// A heartbeat, or a market-status push for which parseMarketStatusData returns false,
		// suppresses message 1002 entirely, not only its JSON.
		boolean isNeedNotify = true;

		if (moduleID == 90000) {
			switch (functionNo) {
			case 0:	// 心跳
				isNeedNotify = false;
				PbLog.d("HQPUSH", "heartbeat");
				sendData = 0;
				break;
			case 17:
			case 25:	// 市场状态
				PbLog.d("==>", "HQFN_MKSTATUS 市场状态改变!");
				isNeedNotify = PbHQDataManager.getInstance().parseMarketStatusData(jo);
				PbLog.d("===>市场状态改变..");
				sendData = 0;
				break;
			// Quotation pushes are parsed and also forwarded with their JSON, so listeners get the
			// raw push too.
			case 10:
			case 16:
				PbHQDataManager.getInstance().parseHQQuotationData(jo, functionNo);
				break;
			// Only logged; the message, if sent, carries no JSON.
			case 0x10000000:
				PbLog.d("hq==>" + jo);
				sendData = 0;
				break;
			default:
				break;
			}
		} else if (moduleID == PbJYDataManager.MODULE_ID) {
			// Trade pushes are parsed and then forwarded with their JSON.
			PbJYDataManager.getInstance().parseJYPushData(jo, functionNo, command.mErrorcode,
					command.mReservid);
		}
		if (handler != null && isNeedNotify) {
			Message msg = handler.obtainMessage();
			msg.what = 1002;
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", command.mModuleID);
			bundle.putInt("reservId", command.mReservid);
			bundle.putInt("functionNO", command.mFunctionNo);
			bundle.putInt("size", command.mJsonDataSize);

			if (sendData != 0) {
				bundle.putSerializable("jData", command.mJsonData);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Every timeout goes to the start-up query manager first, whatever the module; only module
	 * 90000 also runs the reconnect check, and message 1003 then carries the request identifiers
	 * without JSON.
	 */
	private void handleDataTimeOut(PbDataCommand command){
		PbHQStartQueryManager.getInstance().processHQStartupQueryTimeout(command);	// 行情启动查询超时处理
		if(command.mModuleID == 90000){
			PbGlobalData.getInstance().hqReconnectCheck();	// 行情响应超时,检测并尝试重连行情
		}
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1003;
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", command.mModuleID);
			bundle.putInt("reservId", command.mReservid);
			bundle.putInt("owner", command.mhOwner);
			bundle.putInt("recver", command.mhRecv);
			bundle.putInt("requestNO", command.mReqNo);
			bundle.putInt("functionNO", command.mFunctionNo);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The status value decides the work only for module 90000; for any other module nothing runs,
	 * and message 1004 carries no JSON.
	 */
	private void handleStatusChange(PbDataCommand command){
		PbLog.e("SKYTEST", "processStatusChange start");
		int sendData = 1;
		int moduleID = command.mModuleID;
		int status = command.mStatus;
		JSONObject jo = command.mJsonData;

		if (90000 == moduleID) {
			switch (status) {
			// Status 20 is broadcast, and, as in the default branch, its JSON stays in message
			// 1004.
			case 20:
				broadcastConnectStatus(status);
				break;
			case 4:	// 市场代码
				if (jo != null) {
					// Markets is cast to a JSON array, and each element is turned into a market
					// number through toString and PbSTD.StringToInt.
					JSONArray markets = (JSONArray) jo.get("Markets");
					if (markets != null) {
						int mkCount = markets.size();

						// The native service is queried only when the holder is still empty, so
						// the query runs once until it succeeds.
						if (hqModule != null && hqModule.mModuleObj == null) {
							PbPlatMainController.getInstance().queryModule(
									"PbModuleHQ", 0,
									hqModule);
						}

						// A single 6144-byte buffer is reused for every market, and its length is
						// passed to the native call. Only the len bytes written for this market are parsed.
						byte[] markeInfoBuf = new byte[6144];
						// Markets already known to PbHQDataManager are skipped, so a repeated
						// status 4 fetches only the new ones.
						for (int i = 0; i < mkCount; i++) {
							int market = PbSTD.StringToInt(markets.get(i).toString());
							// 查询已有的市场信息，没有则从行情模块获取
							if (!PbHQDataManager.getInstance()
									.isMarketInfoExist(market)) {
								// Starts at -1 so that a missing service, like a zero or negative
								// return from HQGetMarketInfo, skips this market.
								int len = -1;
								if (hqModule.mModuleObj != null) {
									len = ((PbHQService) hqModule.mModuleObj)
											.HQGetMarketInfo(markeInfoBuf,
													markeInfoBuf.length,
													(short) market);
								}
								if (len > 0) {
									JSONObject newJo = null;
									try {
										// A failed decode, or a result that is not an object, is
										// caught here; newJo then stays null and is still passed
										// to parseMarketInfoData.
										newJo = (JSONObject) JSONValue.parse(new String(markeInfoBuf, 0, len, "UTF-8"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									PbHQDataManager.getInstance()
											.parseMarketInfoData(newJo, market);
								}
							}
						}
					}
				}
				sendData = 0;
				break;
			case 5:	// 码表
				if (jo != null) {
					JSONArray markets = (JSONArray) jo.get("Markets");
					if (markets != null) {
						int mkCount = markets.size();
						if (hqModule != null && hqModule.mModuleObj == null) {
							PbPlatMainController.getInstance().queryModule(
									"PbModuleHQ", 0,
									hqModule);
						}
						// Name tables are loaded on this worker thread, with one native call for
						// each market.
						loadNameTables(markets);
					}
				}
				sendData = 0;
				break;
			case 1:	// 连接断开
				broadcastConnectStatus(status);
				// A missing JSON gives a null err, which TextUtils.equals handles without failing.
				String err = jo != null ? jo.getAsString("ErrID") : null;
				boolean isHQReconnect = true;
				// For -1112, a separate broadcast goes out and automatic reconnection is skipped,
				// so the JSON still reaches message 1004.
				if (TextUtils.equals(err, "-1112")) {
					broadcastLimitReConnect();
					isHQReconnect = false;	// 限制重连，不自动重连
				}
				// For codes at or below -1000, such as -1112, err is replaced by the text in the
				// Error field.
				if (err != null && !err.isEmpty()
						&& PbSTD.StringToInt(err) <= -1000) {
					err = jo.getAsString("Error");
				}
				if (isHQReconnect) {
					if (hqModule != null) {
						if (hqModule.mModuleObj == null) {
							PbPlatMainController.getInstance().queryModule(
									"PbModuleHQ", 0,
									hqModule);
						}
					}
					// If the module still cannot be obtained, nothing is reconnected and the JSON
					// stays in message 1004.
					if (hqModule.mModuleObj != null) {
						// When the cloud token has expired, or the top page is the HQ login or
						// loading page, message 2000 is sent instead of reconnecting and the JSON
						// stays in 1004; otherwise HQReConnect(-1) runs and the JSON is dropped.
						if (PbGlobalData.getInstance()
								.isCloudCertifyTokenExpired()
								|| PbUIManager.getInstance().getTopPageId() == PbUIPageDef.PBPAGE_ID_HQ_LOGIN
								|| PbUIManager.getInstance().getTopPageId() == PbUIPageDef.PBPAGE_ID_LOADING) {
							sendCertifyExpired();
							PbLog.d(TAG, "" + "CloudCertifyTokenExpired");
						} else {
							int result = ((PbHQService) hqModule.mModuleObj)
									.HQReConnect(-1);
							PbLog.d(TAG, "" + "HQS_COM_DISCONNET -- >HQReconnect");
							sendData = 0;
						}
					}
				}
				break;
			case 2:	// 连接中
				broadcastConnectStatus(status);
				PbLog.d("HQREconnect connecting");
				sendData = 0;
				break;
			case 3:	// 已连接
				sendData = 0;
				break;
			default:
				break;
			}
		} else {
			sendData = 0;
		}
		PbLog.e("SKYTEST", "processStatusChange before send");
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1004;
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", command.mModuleID);
			bundle.putInt("reservId", command.mReservid);
			bundle.putInt("status", command.mStatus);
			bundle.putInt("size", command.mJsonDataSize);
			if (sendData != 0) {
				bundle.putSerializable("jData", command.mJsonData);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
			PbLog.e("SKYTEST", "processStatusChange end send");
		}
	}
	
	/**
	 * All market numbers are converted first, then each table is loaded in order, and the elapsed
	 * milliseconds are logged.
	 */
	private void loadNameTables(JSONArray markets) {
		int mkCount = markets.size();
		long start = System.currentTimeMillis();

		int marketArry[] = new int[mkCount];
		for (int n = 0; n < mkCount; n++) {
			marketArry[n] = PbSTD.StringToInt(markets.get(n).toString());
		}

		for (int i = 0; i < mkCount; i++) {
			loadNameTable(marketArry[i]);
		}
		long end = System.currentTimeMillis();
		PbLog.d("tmark", " get name table from native. time:" + (end - start)
				+ "");
	}

	/**
	 * Tables already present are skipped; a new PbNameTable is filled by the native call and
	 * stored only when the call returns a positive value, and nothing happens without a service
	 * object.
	 */
	private void loadNameTable(int market) {
		if (!PbHQDataManager.getInstance().isNameTableExist((short) market)) {
			if (hqModule.mModuleObj != null) {
				PbNameTable nameTable = new PbNameTable();
				int ret = ((PbHQService) hqModule.mModuleObj)
						.HQGetNameTableBinary(nameTable, market);
				if (ret > 0) {
					PbHQDataManager.getInstance().setCodeTableDataFromNative(
							nameTable, market);
				}
			}
		}
	}
	
	/**
	 * Message 2000 carries moduleId 90000 and a JSON with err 0 and the text for "certification
	 * expired".
	 */
	private void sendCertifyExpired(){
		Message msg = handler.obtainMessage();
		msg.what = 2000;
		Bundle bundle = new Bundle();
		JSONObject jObj = new JSONObject();
		jObj.put("data", "认证过期");
		jObj.put("err", 0);
		bundle.putSerializable("moduleId", 90000);
		bundle.putSerializable("jData", jObj);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Sent through LocalBroadcastManager with the context held by PbGlobalData, so only receivers
	 * in this app that are registered for hqConnectStatusChange get the status int.
	 */
	private void broadcastConnectStatus(int status) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
		Intent intent = new Intent();
		intent.setAction("hqConnectStatusChange");
		intent.putExtra("hqConnectStatus", status);
		mLocalBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Carries no extras; receivers learn only that automatic reconnection was withheld.
	 */
	private void broadcastLimitReConnect() {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
		Intent intent = new Intent();
		intent.setAction("hqLimitReConnect");
		mLocalBroadcastManager.sendBroadcast(intent);
	}
}
