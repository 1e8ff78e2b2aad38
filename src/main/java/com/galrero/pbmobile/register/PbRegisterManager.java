/*
 * Singleton that turns the saved cloud-certify token into result codes for the UI handler. It also
 * connects the quote module with the account saved by PbHqLoginActivity. Results go out as message
 * 200 with the code in arg1 and any prompt in obj. With no handler registered they are logged and
 * dropped, except a pending quote relogin, which is kept as a flag until a handler is set. doLogin
 * only starts the reconnect and reports whether the quote module could be found.
 */
package com.galrero.pbmobile.register;

import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;

import net.minidev.json.JSONObject;

import java.io.File;

/**
 * 云认证与行情登录。认证结果以消息 200 发给 UI handler：arg1 1 有保存的 token，-2 没有（游客/登录页），
 * -3 token 已过期（不带 token 登录并清除），-1 认证失败（obj 为提示），0 行情账号重新输入后再次登录
 */
public class PbRegisterManager {
    private static final String TAG = "PbRegisterManager";
    public static final String KEY_HQ_ACCOUNT = "hqaddressaccount";
    public static final String KEY_HQ_PASSWORD = "hqaddresspassword";

    private static PbRegisterManager instance;

    /**
     * Replaced on each setUIHandler call; while it is null, results are not delivered.
     */
    private Handler uiHandler;
    private PbModuleObject hqModule = new PbModuleObject();
    /** 行情账号已重新输入，启动页回来时再登录行情 */
    private boolean hqReloginPending = false;

    public static synchronized PbRegisterManager getInstance() {
        if (instance == null) {
            instance = new PbRegisterManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
        // The flag is cleared before sending, so one pending relogin produces exactly one code-0
        // message even if setUIHandler is called again.
        if (handler != null && hqReloginPending) {
            hqReloginPending = false;
            sendCertifyResult(0, null);
        }
    }

    /** 准备 H5 页面所在的目录（登录页等 H5 页面放在应用文件目录的 H5 下） */
    public void initH5Data() {
        File root = PbEngine.getH5Root(PbMobileApplication.getInstance());
        // mkdirs runs only when the folder is missing; a failure is logged, and the method returns
        // normally without throwing.
        if (!root.exists() && !root.mkdirs()) {
            PbLog.e(TAG, "H5 folder not made: " + root);
        }
    }

    /**
     * 云认证：看保存的 token。checkExpired 时过期的 token 按 -3 处理
     */
    public void doCloudCertify(boolean checkExpired) {
        JSONObject token = PbGlobalData.getInstance().getCloudCertifyTokenInfo();
        // A null or empty token gives -2 whether or not checkExpired is set; expiry is checked
        // only when a token exists.
        if (token == null || token.isEmpty()) {
            sendCertifyResult(-2, null);
        } else if (checkExpired && PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
            sendCertifyResult(-3, null);
        } else {
            sendCertifyResult(1, null);
        }
    }

    /** 启动时行情连接被拒（非账号原因）：认证失败，由用户重新登录 */
    public void doCertifyWhenStartUpDisconnect() {
        sendCertifyResult(-1, "行情服务器认证失败，请重新登录");
    }

    /** 行情账号页保存了新账号：启动页回到前台时再登录行情 */
    public void requestHqReloginOnStartup() {
        // Passing the current handler again sends the code-0 message at once when a handler is
        // registered; otherwise the message waits for the next non-null setUIHandler.
        hqReloginPending = true;
        if (uiHandler != null) {
            setUIHandler(uiHandler);
        }
    }

    /**
     * 用 PbHqLoginActivity 保存的行情账号（没有则为普通账号）连接行情组件。
     * 组件拿不到时返回 -1，否则 0（连接结果以模块状态消息返回）
     */
    public int doLogin(boolean withToken, boolean specifiedServer) {
        // The module is looked up once and kept in hqModule; later calls reuse it.
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        // This check also covers a lookup that left mModuleObj null, so -1 means no usable quote
        // service.
        if (!(hqModule.mModuleObj instanceof PbHQService)) {
            return -1;
        }
        PbHQService hqService = (PbHQService) hqModule.mModuleObj;
        // When nothing was saved, empty strings are passed, and the log below shows these as the
        // ordinary account.
        String account = PbPreferenceEngine.getInstance().getString(PbHQStartQueryManager.APP_PREFERENCE, KEY_HQ_ACCOUNT, "");
        String password = PbPreferenceEngine.getInstance().getString(PbHQStartQueryManager.APP_PREFERENCE, KEY_HQ_PASSWORD, "");
        hqService.HQSetLoginInfo(account, password);
        // -1 is passed unless the caller asked for a specified server.
        if (!specifiedServer) {
            hqService.setSpecficServer(-1);
        }
        PbLog.d(TAG, "hq login, token: " + withToken + ", account: " + (account.isEmpty() ? "(普通)" : account));
        // Returns 0 right after requesting the reconnect; success or refusal arrives later as
        // module status messages.
        hqService.HQReConnect(-1);
        return 0;
    }

    private void sendCertifyResult(int type, String info) {
        Handler h = uiHandler;
        if (h == null) {
            PbLog.e(TAG, "no ui handler for certify result " + type);
            return;
        }
        // The message has what 200, arg1 the result code, arg2 0, and obj the prompt or null.
        Message msg = h.obtainMessage(200, type, 0, info);
        h.sendMessage(msg);
    }
}
