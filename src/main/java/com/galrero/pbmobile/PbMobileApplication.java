/*
 * Application entry point. onCreate stores the singleton, initializes PbGlobalData with this
 * context and maps the app's fixed page ids to their activity classes in PbUIManager. Only then
 * does it start the UI manager loop, so the mappings exist before the loop runs.
 */
package com.galrero.pbmobile;

import android.app.Application;

import com.galrero.pbmobile.home.PbNavigatorActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.settings.PbHqLoginActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.fingerprint.PbFingerPrintOpenupActivity;
import com.galrero.pbmobile.trade.fingerprint.PbHDFingerPrintManageActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 应用入口：保存上下文，注册页面，启动数据循环
 */
public class PbMobileApplication extends Application {
    /**
     * 应用状态：启动页创建后为 1，退出后为 0
     */
    public static int APP_STATUS = 0;

    private static PbMobileApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static PbMobileApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // PbLog and PbPreferenceEngine read their Context from PbGlobalData and skip file or
        // preference work while it is null.
        PbGlobalData.getInstance().initAppPrivate(this);
        registerPages();
        // Started last, after the page mappings exist.
        PbUIManager.getInstance().startLoop();
    }

    private void registerPages() {
        PbUIManager uiManager = PbUIManager.getInstance();
        // Each page id gets its own fresh PbUIListener. PbBaseActivity.regHandler later attaches a
        // page's handler to the listener found here instead of creating a new one.
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_LOADING, PbStartupActivity.class, new PbUIListener());
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_FIRST_NAVIGATOR, PbNavigatorActivity.class, new PbUIListener());
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_TRADE, PbTradeDetailActivity.class, new PbUIListener());
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbTradeLoginActivity.class, new PbUIListener());
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_HQ_LOGIN, PbHqLoginActivity.class, new PbUIListener());
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_H5_NATIVE, PbWebViewWithNativeTitleActivity.class, new PbUIListener());
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_TRADE_FINGERPRING_BIND, PbHDFingerPrintManageActivity.class, new PbUIListener());
        uiManager.regUIListener(PbUIPageDef.PBPAGE_ID_TRADE_FINGER_OPEN, PbFingerPrintOpenupActivity.class, new PbUIListener());
    }
}
