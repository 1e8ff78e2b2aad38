/*
 * Stand-in for the native trading platform's main controller: hands out the stand-in modules
 * ("PbModuleHQ" -> PbHQService, "PbModuleTrade" -> PbJYService, "PbModuleUpgrade" ->
 * PbUpgradeService) and keeps the data callback they answer through.
 */
package com.galrero.platform;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.jyunit.PbJYService;

import java.util.HashSet;

public class PbPlatMainController {
	private static PbPlatMainController instance;

	private PbDataCallBack dataCallBack;
	private PbHQService hqService;
	private PbJYService jyService;
	private PbUpgradeService upgradeService;
	private final HashSet<String> missingModules = new HashSet<>();

	public static synchronized PbPlatMainController getInstance() {
		if (instance == null) {
			instance = new PbPlatMainController();
		}
		return instance;
	}

	/**
	 * Puts the named module in moduleObject.mModuleObj; returns 0, or -1 for an unknown name.
	 * cid is the trade connection id; the trade module serves every cid.
	 */
	public synchronized int queryModule(String name, int cid, PbModuleObject moduleObject) {
		if (moduleObject == null) {
			return -1;
		}
		if (missingModules.contains(name)) {
			moduleObject.mModuleObj = null;
			return -1;
		}
		if ("PbModuleHQ".equals(name)) {
			if (hqService == null) {
				hqService = new PbHQService();
			}
			moduleObject.mModuleObj = hqService;
			return 0;
		}
		if ("PbModuleTrade".equals(name)) {
			if (jyService == null) {
				jyService = new PbJYService();
			}
			moduleObject.mModuleObj = jyService;
			return 0;
		}
		if ("PbModuleUpgrade".equals(name)) {
			if (upgradeService == null) {
				upgradeService = new PbUpgradeService();
			}
			moduleObject.mModuleObj = upgradeService;
			return 0;
		}
		moduleObject.mModuleObj = null;
		return -1;
	}

	/** Stand-in control: makes a module unavailable (queryModule gives null), as when its library can't be loaded. */
	public synchronized void stubSetModuleMissing(String name, boolean missing) {
		if (missing) {
			missingModules.add(name);
		} else {
			missingModules.remove(name);
		}
	}

	public synchronized void registerDataCallBack(PbDataCallBack callBack) {
		dataCallBack = callBack;
	}

	public synchronized PbDataCallBack getDataCallBack() {
		return dataCallBack;
	}
}
