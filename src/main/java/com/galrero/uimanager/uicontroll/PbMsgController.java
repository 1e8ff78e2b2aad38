/*
 * Bridges the platform's data callbacks into the UI manager. Each of the five callbacks passes its
 * arguments unchanged to the matching notify method of PbUIManager. No state is kept beyond the
 * manager given at construction, so threading and order come from the platform that calls in and
 * from the manager.
 */
package com.galrero.uimanager.uicontroll;

import com.galrero.platform.PbDataCallBack;

import net.minidev.json.JSONObject;

/**
 * 平台模块的数据回调，转给 PbUIManager 排队
 */
public class PbMsgController implements PbDataCallBack {
	/**
	 * Set once by the constructor; a null manager makes every callback throw.
	 */
	private PbUIManager uiManager;

	public PbMsgController(PbUIManager uiManager) {
		this.uiManager = uiManager;
	}

	@Override
	public void DataAllReturn(int moduleID, int reservID, int owner, int recver, int reqNo,
			int functionNO, long errorCode, int isLastPack, int size, JSONObject jData) {
		uiManager.notifyDataAllReturn(moduleID, reservID, owner, recver, reqNo, functionNO,
				errorCode, isLastPack, size, jData);
	}

	/**
	 * Partial replies carry allFrame and currentFrame where full replies carry an error code and a
	 * last-pack flag.
	 */
	@Override
	public void DataRepReturn(int moduleID, int reservID, int owner, int recver, int reqNo,
			int functionNO, int allFrame, int currentFrame, int size, JSONObject jData) {
		uiManager.notifyDataRepReturn(moduleID, reservID, owner, recver, reqNo, functionNO,
				allFrame, currentFrame, size, jData);
	}

	/**
	 * Pushes carry no owner, receiver or request number; they have only the module, reserve id,
	 * function and payload.
	 */
	@Override
	public void DataPush(int moduleID, int reservID, int functionNO, int size, JSONObject jData) {
		uiManager.notifyDataPush(moduleID, reservID, functionNO, size, jData);
	}

	@Override
	public void DataTimeOut(int moduleID, int reservID, int owner, int recver, int reqNo, int functionNO) {
		uiManager.notifyDataTimeOut(moduleID, reservID, owner, recver, reqNo, functionNO);
	}

	@Override
	public void ModulCurStatus(int moduleID, int reservID, int status, int size, JSONObject jData) {
		uiManager.notifyModulCurStatus(moduleID, reservID, status, size, jData);
	}
}
