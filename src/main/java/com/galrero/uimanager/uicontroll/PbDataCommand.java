/*
 * A plain mutable record that carries one platform callback through the data queues: routing ids,
 * error code, frame counters and the JSON payload. The constructor sets only the type, and the
 * caller fills in the rest.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

/**
 * 数据循环里的一条命令。mCommandType：0 数据返回，1 分片返回，2 推送，3 超时，4 模块状态
 */
public class PbDataCommand {
	public int mCommandType;
	public int mModuleID;
	public int mReservid;
	public int mhOwner;
	public int mhRecv;
	public int mReqNo;
	public int mFunctionNo;
	public long mErrorcode;
	public int mIsLastPack;
	public int mAllFrame;
	public int mCurFrame;
	public int mStatus;
	public int mJsonDataSize;
	public JSONObject mJsonData;

	public PbDataCommand(int type) {
		mCommandType = type;
	}
}
