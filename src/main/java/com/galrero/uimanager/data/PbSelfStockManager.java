/*
 * A lazily created singleton with two no-op methods; parseSelfStock ignores its argument, so even
 * null is accepted.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONObject;

/**
 * 自选合约：没有页面读它，启动时和自选股模块（90005）应答时的调用不做事
 */
public class PbSelfStockManager {
	private static PbSelfStockManager instance;

	/**
	 * Synchronized, so two threads calling first at once still get one instance.
	 */
	public static synchronized PbSelfStockManager getInstance() {
		if (instance == null) {
			instance = new PbSelfStockManager();
		}
		return instance;
	}

	public void initSelfData() {
	}

	public void parseSelfStock(JSONObject jo) {
	}
}
