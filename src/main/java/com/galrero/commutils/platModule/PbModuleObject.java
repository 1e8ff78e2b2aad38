/*
 * Mutable holder whose mModuleObj receives a looked-up module reference.
 */
package com.galrero.commutils.platModule;

/**
 * 平台模块的占位对象，PbPlatMainController.queryModule 把查到的模块放进 mModuleObj
 */
public class PbModuleObject {
	public Object mModuleObj;

	public PbModuleObject() {
		mModuleObj = null;
	}
}
