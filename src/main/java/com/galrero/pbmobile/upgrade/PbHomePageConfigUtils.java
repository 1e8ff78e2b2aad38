/*
 * Downloads an H5 homepage config whose URL comes from the saved config-center JSON and writes the
 * raw reply to pbres. It reads that JSON from disk, so it only acts after PbConfigCenterUtils has
 * saved a file containing h5HomepageConfigUrl. The reply is stored without parsing, and a failed
 * request only logs, leaving any earlier file in place.
 */
package com.galrero.pbmobile.upgrade;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;

import net.minidev.json.JSONObject;

/**
 * H5 首页配置：配置中心 JSON 给出 "h5HomepageConfigUrl" 时下载它，存为 pbres/PbH5HomepageConfig.json
 */
public class PbHomePageConfigUtils {
    public static final String H5_HOMEPAGE_CONFIG_FILE = "PbH5HomepageConfig.json";
    private static PbHomePageConfigUtils instance;

    /**
     * Lazily created under the class lock; the class keeps no state of its own.
     */
    public static synchronized PbHomePageConfigUtils getInstance() {
        if (instance == null) {
            instance = new PbHomePageConfigUtils();
        }
        return instance;
    }

    public void requestH5HomepageConfig(Context context) {
        JSONObject config = PbConfigCenterUtils.readConfigCenterInPbRes();
        String url = config == null ? null : config.getAsString("h5HomepageConfigUrl");
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        client.setTimeout(10000);
        client.get(context, url.trim(), new PbBinaryHttpResponseHandler(
                new String[]{PbBinaryHttpResponseHandler.ANY_TYPE}) {
            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                PbConfigCenterUtils.saveToPbres(H5_HOMEPAGE_CONFIG_FILE, binaryData);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                PbLog.e("H5Homepage", "homepage config request failed: " + error);
            }
        });
    }
}
