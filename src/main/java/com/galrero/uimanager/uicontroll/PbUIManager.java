/*
 * Acts as a single front for the UI layer: page listener registration and top-page tracking go to
 * a PbUIController, and platform callbacks are turned into PbDataCommand objects for the
 * controller's queues. Construction registers a PbMsgController with PbPlatMainController as the
 * data callback, so the first getInstance call sets up that path. Each notify method fills only
 * the command fields its type uses, and the type number from 0 to 4 selects the handler in
 * PbDataLoopThread.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Bundle;
import android.os.Handler;

import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

public class PbUIManager {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PbUIManager instance = null;
	private PbUIController uiController;
	private PbMsgController msgController;

	private PbUIManager() {
		uiController = new PbUIController();
		msgController = new PbMsgController(this);
		PbPlatMainController.getInstance().registerDataCallBack(msgController);
	}

	public static PbUIManager getInstance() {
		if (instance == null) {
			instance = new PbUIManager();
		}
		return instance;
	}

	public void regUIListener(int pageId, Class<?> PbPage, PbUIListener listener) {
		uiController.regUIListener(pageId, PbPage, listener);
	}

	public void unregUIListener(int pageId) {
		uiController.unregUIListener(pageId);
	}

	public PbUIListener getUIListener(int pageId) {
		return uiController.getUIListener(pageId);
	}

	public PbUIListener getDefaultListner() {
		return uiController.getDefaultListener();
	}

	public void registerTop(int pageId) {
		uiController.registerTop(pageId);
	}

	public int getTopPageId() {
		return uiController.getTopPageId();
	}

	public Handler getTargetHandler(Bundle data) {
		return uiController.getTargetHandler(data);
	}

	public void notifyDataAllReturn(int moduleID, int ReservID, int owner,
			int recver, int reqNo, int functionNO, long errorCode,
			int isLastPack, int size, JSONObject jData) {

		// Type 0 leads to parsing and message 1000 in PbDataLoopThread.
		PbDataCommand command = new PbDataCommand(0);
		command.mModuleID = moduleID;
		command.mReservid = ReservID;
		command.mhOwner = owner;
		command.mhRecv = recver;
		command.mReqNo = reqNo;
		command.mFunctionNo = functionNO;
		command.mErrorcode = errorCode;
		command.mIsLastPack = isLastPack;
		command.mJsonDataSize = size;
		command.mJsonData = jData;
		
		uiController.addDataCommand(command);
	}

	public void notifyDataRepReturn(int moduleID, int ReservID, int owner,
			int recver, int reqNo, int functionNO, int allFrame,
			int currentFrame, int size, JSONObject jData) {

		// Type 1 carries the frame counters and becomes message 1001 without being parsed.
		PbDataCommand command = new PbDataCommand(1);
		command.mModuleID = moduleID;
		command.mReservid = ReservID;
		command.mhOwner = owner;
		command.mhRecv = recver;
		command.mReqNo = reqNo;
		command.mFunctionNo = functionNO;
		command.mAllFrame = allFrame;
		command.mCurFrame = currentFrame;
		command.mJsonDataSize = size;
		command.mJsonData = jData;
		
		uiController.addDataCommand(command);
	}

	public void notifyDataPush(int moduleID, int ReservID, int functionNO,
			int size, JSONObject jData) {
		// For module 90000, only functions 0, 10, 16, 17 and 25 are queued, so function 11, for
		// example, is dropped here; pushes from every other module are queued.
		int sendData = 1;

		// 行情模块只转发指定功能号的推送
		if (moduleID == 90000) {
			switch (functionNO) {
			case 0:
			case 10:
			case 16:
			case 17:
			case 25:
				break;
			default:
				sendData = 0;
				break;

			}
		}
		if (sendData != 0) {
			PbDataCommand command = new PbDataCommand(2);
			command.mModuleID = moduleID;
			command.mReservid = ReservID;
			command.mFunctionNo = functionNO;
			command.mJsonDataSize = size;
			command.mJsonData = jData;
			// Pushes go through addDataPushCommand, unlike the other four command types, which use
			// addDataCommand.
			uiController.addDataPushCommand(command);
		}
	}

	public void notifyDataTimeOut(int moduleID, int ReservID, int owner,
			int recver, int reqNo, int functionNO) {
		// Timeouts carry no JSON or size, only the identifiers of the request that timed out.
		PbDataCommand command = new PbDataCommand(3);

		command.mModuleID = moduleID;
		command.mReservid = ReservID;
		command.mhOwner = owner;
		command.mhRecv = recver;
		command.mReqNo = reqNo;
		command.mFunctionNo = functionNO;
		uiController.addDataCommand(command);
	}

	public void notifyModulCurStatus(int moduleID, int ReservID, int mStatus,
			int size, JSONObject jData) {
		// Type 4 puts the status value in mStatus, which the loop checks only for module 90000.
		PbDataCommand command = new PbDataCommand(4);

		command.mModuleID = moduleID;
		command.mReservid = ReservID;
		command.mStatus = mStatus;
		command.mJsonDataSize = size;
		command.mJsonData = jData;
		uiController.addDataCommand(command);
	}

	public void execUICommand(PbUICommand command) {
		uiController.execUICommand(command);
	}

	public void startLoop() {
		uiController.startLoop();
	}

	public void stopLoop() {
		uiController.stopLoop();
	}
	
}
