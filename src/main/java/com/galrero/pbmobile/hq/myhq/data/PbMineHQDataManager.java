package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

/**
 * "我的行情"数据：启动时取应用上下文并读出保存的我的行情列表
 */
public class PbMineHQDataManager {
    public static final String PREF_FILE = "com.galrero.preference.application";
    public static final String PREF_KEY = "minehq";

    private static PbMineHQDataManager instance;

    private Context context;
    private JSONArray mineHQList = new JSONArray();

    public static synchronized PbMineHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbMineHQDataManager();
        }
        return instance;
    }

    public synchronized void setContextAndData(Context context) {
        this.context = context;
        String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY, "");
        Object obj = saved.isEmpty() ? null : JSONValue.parse(saved);
        mineHQList = obj instanceof JSONArray ? (JSONArray) obj : new JSONArray();
    }
}
