/*
 * Returns a device identifier: ANDROID_ID when it can be read, otherwise a random UUID stored in
 * app preferences on first use and returned unchanged afterwards.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbHQStartQueryManager;

import java.util.UUID;

/**
 * 页面相关工具
 */
public class PbActivityUtils {
    private static final String PREF_KEY_UUID = "deviceuuid";

    /**
     * 设备唯一特征码：ANDROID_ID；取不到时用首次生成并保存的 UUID
     */
    public static String getHardInfo(Context context) {
        String id = null;
        if (context != null) {
            try {
                // A failing lookup falls through to the saved UUID instead of throwing.
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String saved = PbPreferenceEngine.getInstance().getString(PbHQStartQueryManager.APP_PREFERENCE, PREF_KEY_UUID, "");
        if (TextUtils.isEmpty(saved)) {
            // Removing the dashes gives 32 hex characters; once saved, the value stays the same
            // until the preference is cleared.
            saved = UUID.randomUUID().toString().replace("-", "");
            PbPreferenceEngine.getInstance().saveString(PbHQStartQueryManager.APP_PREFERENCE, PREF_KEY_UUID, saved);
        }
        return saved;
    }
}
