package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * 自选合约：保存在偏好文件中，自选股模块（90005）的应答 {"data":[{"MarketID","ContractID"}]} 会替换它
 */
public class PbSelfStockManager {
	public static final String PREF_FILE = "com.galrero.preference.application";
	public static final String PREF_KEY = "selfstock";

	private static PbSelfStockManager instance;
	private final ArrayList<PbCodeInfo> selfStocks = new ArrayList<>();

	public static synchronized PbSelfStockManager getInstance() {
		if (instance == null) {
			instance = new PbSelfStockManager();
		}
		return instance;
	}

	/** 读取保存的自选合约 */
	public synchronized void initSelfData() {
		selfStocks.clear();
		String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY, "");
		try {
			Object o = JSONValue.parse(saved);
			if (o instanceof JSONArray) {
				readList((JSONArray) o);
			}
		} catch (Exception e) {
			// 保存的内容无法解析时当作没有自选
		}
	}

	/** 自选股模块的应答：替换自选合约并保存 */
	public synchronized void parseSelfStock(JSONObject jo) {
		if (jo == null || !(jo.get("data") instanceof JSONArray)) {
			return;
		}
		selfStocks.clear();
		JSONArray data = (JSONArray) jo.get("data");
		readList(data);
		PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_KEY, data.toJSONString());
	}

	private void readList(JSONArray arr) {
		for (Object o : arr) {
			if (o instanceof JSONObject) {
				JSONObject jo = (JSONObject) o;
				String code = jo.getAsString("ContractID");
				if (code != null) {
					selfStocks.add(new PbCodeInfo((short) PbSTD.StringToInt(jo.getAsString("MarketID")), code));
				}
			}
		}
	}
}
