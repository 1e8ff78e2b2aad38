package com.galrero.pbmobile.customui.indexgraph;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 技术指标参数：默认参数来自配置文件 PbIndex.json（pbres 下有则用它，否则用内置文件），
 * 用户改过的参数保存在偏好设置中
 */
public class PbIndexManager {
    public static final String INDEX_FILE = "PbIndex.json";

    private static PbIndexManager instance;

    private JSONObject defaultIndexes;
    private JSONObject userIndexes;

    public static synchronized PbIndexManager getInstance() {
        if (instance == null) {
            instance = new PbIndexManager();
        }
        return instance;
    }

    public synchronized void initIndexFromFile(Context context) {
        String text = new PbFileService(context).readFileWithPath(
                PbGlobalData.getInstance().getPbresConfPathWithFileName(INDEX_FILE));
        defaultIndexes = text == null ? null : (JSONObject) JSONValue.parse(text);
    }

    public synchronized void readUserIndicatorsFromLocal(Context context) {
        String saved = PbPreferenceEngine.getInstance().getString("PbIndexConfig", "UserIndicators", "");
        userIndexes = saved.isEmpty() ? null : (JSONObject) JSONValue.parse(saved);
    }
}
