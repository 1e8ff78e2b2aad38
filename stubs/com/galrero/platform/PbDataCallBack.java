/*
 * Stand-in for the native trading platform's data callback: the interface its modules call back
 * through. PbMsgController implements it and hands each call on to PbUIManager's notify* methods.
 */
package com.galrero.platform;

import net.minidev.json.JSONObject;

public interface PbDataCallBack {
	void DataAllReturn(int moduleID, int reservID, int owner, int recver, int reqNo,
			int functionNO, long errorCode, int isLastPack, int size, JSONObject jData);

	void DataRepReturn(int moduleID, int reservID, int owner, int recver, int reqNo,
			int functionNO, int allFrame, int currentFrame, int size, JSONObject jData);

	void DataPush(int moduleID, int reservID, int functionNO, int size, JSONObject jData);

	void DataTimeOut(int moduleID, int reservID, int owner, int recver, int reqNo, int functionNO);

	void ModulCurStatus(int moduleID, int reservID, int status, int size, JSONObject jData);
}
