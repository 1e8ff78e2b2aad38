/*
 * Implemented by screens that resend their quote subscription when requestHqPush is called.
 */
package com.galrero.pbmobile.utils;

/**
 * 网络恢复后重新订阅行情
 */
public interface PbAutoRefreshHqWithNetworkInter {
    void requestHqPush();
}
