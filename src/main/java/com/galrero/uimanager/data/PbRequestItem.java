/*
 * Plain holder: the constructor stores its five arguments as public fields unchanged, and params
 * is kept as the same JSONObject, so later changes to it show through mParams.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONObject;

/**
 * A request sent to the trade module, kept by its request number until its reply arrives.
 */
public class PbRequestItem {
	public int mRequestNO;
	public int mFunctionNO;
	public int mCid;
	public String mLoginType;
	public JSONObject mParams;

	public PbRequestItem(int requestNO, int functionNO, int cid, String loginType, JSONObject params) {
		mRequestNO = requestNO;
		mFunctionNO = functionNO;
		mCid = cid;
		mLoginType = loginType;
		mParams = params;
	}
}
