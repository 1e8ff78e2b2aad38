package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 期权列表的列配置, 读自assets/option_list_configs.json:
 * {"position":[{"subscriptionInfo","name","headerInfo","headerName"}], "entrust":[...], "entrustExtra":[...]}
 */
public class OptionListConfigs {
    public static final String CONFIG_FILE = "option_list_configs.json";

    private static OptionListConfigs instance;
    private JSONObject configs;

    private OptionListConfigs() {
    }

    public static synchronized OptionListConfigs getInstance() {
        if (instance == null) {
            instance = new OptionListConfigs();
        }
        return instance;
    }

    private synchronized JSONObject getConfigs() {
        if (configs == null) {
            configs = load(PbGlobalData.getInstance().getContext());
        }
        return configs;
    }

    private static JSONObject load(Context context) {
        if (context == null) {
            return new JSONObject();
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            Object parsed = JSONValue.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (parsed instanceof JSONObject) {
                return (JSONObject) parsed;
            }
        } catch (Exception e) {
            PbLog.e("OptionListConfigs", "读取列配置失败: " + e);
        }
        return new JSONObject();
    }

    private JSONArray getArray(String name) {
        Object array = getConfigs().get(name);
        return array instanceof JSONArray ? (JSONArray) array : new JSONArray();
    }

    /** 持仓列表(及其资金表头)的列 */
    public JSONArray getPositionJson() {
        return getArray("position");
    }

    /** 当日委托列表的列 */
    public JSONArray getEntrustJson() {
        return getArray("entrust");
    }

    /** 委托展开后的额外信息 */
    public JSONArray getEntrustExtraJson() {
        return getArray("entrustExtra");
    }
}
