/*
 * Process-wide singleton that records whether the launch intent carried KEY_MODULAR set to true.
 */
package com.galrero.pbmobile.startup.pbsdkmodularmanager;

import android.content.Intent;

/**
 * 作为模块被宿主应用拉起时的状态（启动 Intent 带 "PbSDKModular"=true）
 */
public class PbSDKModular {
    public static final String KEY_MODULAR = "PbSDKModular";

    private static PbSDKModular instance;

    /** 模块方式下启动加载已完成（进入过首页），再次拉起时直接进首页 */
    public boolean isStartLoadingFinish = false;
    private boolean modular = false;

    public static synchronized PbSDKModular getInstance() {
        if (instance == null) {
            instance = new PbSDKModular();
        }
        return instance;
    }

    public void saveModularIntent(Intent intent) {
        // Each call overwrites the state, so a null intent, or one without the extra, sets it back
        // to false.
        modular = intent != null && intent.getBooleanExtra(KEY_MODULAR, false);
    }

    public boolean isModularBoolean() {
        return modular;
    }
}
