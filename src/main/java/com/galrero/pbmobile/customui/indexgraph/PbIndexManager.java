/*
 * Lazily created singleton whose two loading methods accept a Context and do nothing; getInstance
 * is synchronized, so concurrent first calls share one instance.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.content.Context;

/**
 * 技术指标参数：没有页面读它，启动时的调用不做事
 */
public class PbIndexManager {
    private static PbIndexManager instance;

    public static synchronized PbIndexManager getInstance() {
        if (instance == null) {
            instance = new PbIndexManager();
        }
        return instance;
    }

    public void initIndexFromFile(Context context) {
    }

    public void readUserIndicatorsFromLocal(Context context) {
    }
}
