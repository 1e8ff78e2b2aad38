/*
 * A lazily created singleton that only stores the dialog handed to setBindPropDialog; a later call
 * replaces it, and passing null clears it. The private constructor leaves getInstance as the only
 * way to obtain it.
 */
package com.galrero.uimanager.data.cloudtrade;

import com.galrero.pbmobile.home.PbBindDialog;

/**
 * 云交易账户绑定：保存启动时设置的绑定提示对话框
 */
public class PbBindAccountManager {

    private static PbBindAccountManager instance;

    private PbBindDialog bindPropDialog;

    private PbBindAccountManager() {
    }

    public static synchronized PbBindAccountManager getInstance() {
        if (instance == null) {
            instance = new PbBindAccountManager();
        }
        return instance;
    }

    public void setBindPropDialog(PbBindDialog dialog) {
        bindPropDialog = dialog;
    }

}
