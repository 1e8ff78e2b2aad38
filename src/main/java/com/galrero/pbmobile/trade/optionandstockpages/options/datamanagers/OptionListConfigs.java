/*
 * A lazily built singleton that parses the option-list config file once and hands out its named
 * arrays. getConfigs reads and parses the file on first use and caches the result. getArray
 * shields callers from missing or wrongly typed keys by returning an empty array instead.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 期权列表的列配置, 读自option_list_configs.json(pbres下没有时读assets):
 * {"position":[{"subscriptionInfo","name","headerInfo","headerName"}], "entrust":[...], "entrustExtra":[...]}
 */
public class OptionListConfigs {
    public static final String CONFIG_FILE = "option_list_configs.json";

    private static OptionListConfigs instance;
    private JSONObject configs;

    private OptionListConfigs() {
    }

    /**
     * Synchronized, so that two threads calling this for the first time still end up with one
     * instance.
     */
    public static synchronized OptionListConfigs getInstance() {
        if (instance == null) {
            instance = new OptionListConfigs();
        }
        return instance;
    }

    private synchronized JSONObject getConfigs() {
        if (configs == null) {
            PbGlobalData gd = PbGlobalData.getInstance();
            Object parsed = JSONValue.parse(new PbFileService(gd.getContext())
                    .readFileWithPath(gd.getPbresConfPathWithFileName(CONFIG_FILE)));
            // If the parsed result is not a JSON object, an empty object is cached. The file is
            // then not read again for the life of the singleton, and every list gets empty
            // columns.
            configs = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        }
        return configs;
    }

    private JSONArray getArray(String name) {
        Object array = getConfigs().get(name);
        // A missing key or a non-array value gives a new empty JSONArray each time. Nothing is
        // cached, so changes made to it are not kept.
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
