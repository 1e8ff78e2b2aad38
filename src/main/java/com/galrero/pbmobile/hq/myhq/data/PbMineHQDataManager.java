package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbHQStartQueryManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

/**
 * "我的行情"数据：启动时读出保存的我的行情列表
 */
public class PbMineHQDataManager {
    private static PbMineHQDataManager instance;

    private JSONArray mineHQList = new JSONArray();

    public static synchronized PbMineHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbMineHQDataManager();
        }
        return instance;
    }

    public synchronized void setContextAndData(Context context) {
        String saved = PbPreferenceEngine.getInstance().getString(PbHQStartQueryManager.APP_PREFERENCE, "minehq", "");
        Object obj = saved.isEmpty() ? null : JSONValue.parse(saved);
        mineHQList = obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
    }
}
