/*
 * Page-statistics hooks that each write only a debug log line and have no other effect.
 */
package com.galrero.pbmobile.utils;

import com.galrero.commutils.fileutils.PbLog;

/**
 * 页面统计（友盟）入口；本应用不接入统计 SDK，只记录日志
 */
public class PbUmengMonitor {
    public static void uMengOnResume() {
        PbLog.d("PbUmengMonitor", "onResume");
    }

    public static void uMengOnPause() {
        PbLog.d("PbUmengMonitor", "onPause");
    }
}
