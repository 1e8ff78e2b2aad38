/*
 * Stand-in for the platform's upgrade module (module 90006): answers a version check with the
 * latest version found in the "upgrade" section of the stand-in data file, through the data callback.
 */
package com.galrero.platform;

import net.minidev.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PbUpgradeService {
	public static final int MODULE_ID = 90006;
	public static final int FUNC_CHECK_VERSION = 1;

	private static final AtomicInteger reqNo = new AtomicInteger(0);
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "PbUpgradeService");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Asks for the latest version; returns the request number. The reply (function 1) carries
	 * {"Version", "Desc", "Url"} of the data file, or errorCode -1 with
	 * {"Error":...} when the data has no version.
	 */
	public int checkVersion(final int owner, final int recver, final String curVersion) {
		final int no = reqNo.incrementAndGet();
		worker.execute(() -> {
			JSONObject section = PbStubData.section("upgrade");
			String version = section.getAsString("Version");
			JSONObject jo = new JSONObject();
			long errorCode = 0;
			if (version == null || version.isEmpty()) {
				errorCode = -1;
				jo.put("Error", "无版本信息");
			} else {
				jo.put("Version", version);
				jo.put("Desc", section.getAsString("Desc"));
				jo.put("Url", section.getAsString("Url"));
			}
			PbDataCallBack cb = PbPlatMainController.getInstance().getDataCallBack();
			if (cb != null) {
				cb.DataAllReturn(MODULE_ID, 0, owner, recver, no, FUNC_CHECK_VERSION, errorCode, 1,
						jo.toJSONString().length(), jo);
			}
		});
		return no;
	}
}
