package com.galrero.pbmobile.customui.indexgraph;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 技术指标参数：默认参数来自配置文件 PbIndex.json（pbres 下有则用它，否则用内置文件），
 * 用户改过的参数保存在偏好设置中，读出后覆盖默认值
 */
public class PbIndexManager {
    public static final String INDEX_FILE = "PbIndex.json";
    private static final String PREF_FILE = "PbIndexConfig";
    private static final String PREF_KEY = "UserIndicators";

    private static PbIndexManager instance;

    /** 指标 id -> 名称 */
    private final LinkedHashMap<String, String> indexNames = new LinkedHashMap<>();
    /** 指标 id -> 默认参数 */
    private final LinkedHashMap<String, int[]> defaultParams = new LinkedHashMap<>();
    /** 指标 id -> 用户参数 */
    private final LinkedHashMap<String, int[]> userParams = new LinkedHashMap<>();

    private PbIndexManager() {
    }

    public static synchronized PbIndexManager getInstance() {
        if (instance == null) {
            instance = new PbIndexManager();
        }
        return instance;
    }

    /**
     * 读指标配置：{"indexes":[{"id":"MA","name":"均线","params":[5,10,20]}, ...]}
     */
    public synchronized void initIndexFromFile(Context context) {
        indexNames.clear();
        defaultParams.clear();
        if (context == null) {
            return;
        }
        String text = new PbFileService(context).readFileWithPath(
                PbGlobalData.getInstance().getPbresConfPathWithFileName(INDEX_FILE));
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Object parsed = JSONValue.parse(text);
        if (!(parsed instanceof JSONObject)) {
            return;
        }
        Object list = ((JSONObject) parsed).get("indexes");
        if (!(list instanceof JSONArray)) {
            return;
        }
        for (Object item : (JSONArray) list) {
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject index = (JSONObject) item;
            String id = index.getAsString("id");
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            String name = index.getAsString("name");
            indexNames.put(id, TextUtils.isEmpty(name) ? id : name);
            defaultParams.put(id, toIntArray(index.get("params")));
        }
    }

    /**
     * 读用户保存的指标参数：{"MA":[5,10,30], ...}
     */
    public synchronized void readUserIndicatorsFromLocal(Context context) {
        userParams.clear();
        String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        Object parsed = JSONValue.parse(saved);
        if (!(parsed instanceof JSONObject)) {
            return;
        }
        for (Map.Entry<String, Object> entry : ((JSONObject) parsed).entrySet()) {
            int[] params = toIntArray(entry.getValue());
            if (params.length > 0) {
                userParams.put(entry.getKey(), params);
            }
        }
    }

    public synchronized ArrayList<String> getIndexIds() {
        return new ArrayList<>(indexNames.keySet());
    }

    public synchronized String getIndexName(String id) {
        return indexNames.get(id);
    }

    /**
     * 指标参数：用户设置过的优先，否则默认值；未知指标为空数组
     */
    public synchronized int[] getIndexParams(String id) {
        int[] params = userParams.get(id);
        if (params == null) {
            params = defaultParams.get(id);
        }
        return params == null ? new int[0] : params.clone();
    }

    private static int[] toIntArray(Object value) {
        if (!(value instanceof JSONArray)) {
            return new int[0];
        }
        JSONArray arr = (JSONArray) value;
        int[] result = new int[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            Object v = arr.get(i);
            result[i] = v instanceof Number ? ((Number) v).intValue() : 0;
        }
        return result;
    }
}
