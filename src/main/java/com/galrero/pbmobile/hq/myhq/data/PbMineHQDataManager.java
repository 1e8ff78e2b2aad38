/*
 * Lazily created singleton whose setContextAndData takes a context and does nothing with it; it
 * holds no data.
 */
package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;

/**
 * "我的行情"数据：没有页面读它，启动时的调用不做事
 */
public class PbMineHQDataManager {
    private static PbMineHQDataManager instance;

    public static synchronized PbMineHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbMineHQDataManager();
        }
        return instance;
    }

    public void setContextAndData(Context context) {
    }
}
