/*
 * Keeps a per-account fingerprint-login flag in a preferences file, with 1 meaning bound and 0
 * meaning unbound. Every call resolves the current PbUser again, so results follow whoever is
 * logged in. With no user, reads return false and writes do nothing.
 */
package com.galrero.pbmobile.trade.fingerprint;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

/**
 * 指纹登录绑定状态，按交易账户（登录类型+账号）保存在 preferences 中
 */
public class PbUiFingerPrintController {

    private static final String PREF_FILE = "pb_fingerprint_bind";

    private static PbUiFingerPrintController instance;

    private PbUiFingerPrintController() {
    }

    /**
     * A lazily created single instance; the method is synchronized so that concurrent first calls
     * share one object.
     */
    public static synchronized PbUiFingerPrintController getInstance() {
        if (instance == null) {
            instance = new PbUiFingerPrintController();
        }
        return instance;
    }

    private String currentAccountKey() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // Login type and account joined by an underscore: login type 1 with account 123 gives the
        // key "1_123".
        return user.getLoginType() + "_" + user.getAccount();
    }

    /**
     * 当前交易账户是否已绑定指纹登录
     */
    public boolean hasAlreadyBindFingerPrint() {
        String key = currentAccountKey();
        // Only a stored 1 counts as bound; a missing entry reads as the default 0.
        return key != null && PbPreferenceEngine.getInstance().getInt(PREF_FILE, key, 0) == 1;
    }

    public void bindCurrentAccountFingerPrint() {
        saveBind(1);
    }

    public void unBindCurrentAccountFingerPrint() {
        saveBind(0);
    }

    private void saveBind(int value) {
        String key = currentAccountKey();
        if (key != null) {
            PbPreferenceEngine.getInstance().saveInt(PREF_FILE, key, value);
        }
    }
}
