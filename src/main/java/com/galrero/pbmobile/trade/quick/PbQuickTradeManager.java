/*
 * Process-wide map from request number to the request item it belongs to, so a reply can be
 * matched to its request. Every method locks the instance. A later addReq with the same number
 * replaces the earlier item.
 */
package com.galrero.pbmobile.trade.quick;

import com.galrero.uimanager.data.PbRequestItem;

import java.util.HashMap;

/**
 * 行情页快捷下单: 按请求号保存已发出、尚未应答的委托请求
 */
public class PbQuickTradeManager {
    private static PbQuickTradeManager instance = null;

    private final HashMap<Integer, PbRequestItem> mReqMap = new HashMap<>();

    private PbQuickTradeManager() {
    }

    public static synchronized PbQuickTradeManager getInstance() {
        if (instance == null) {
            instance = new PbQuickTradeManager();
        }
        return instance;
    }

    public synchronized void addReq(int requestNO, PbRequestItem item) {
        mReqMap.put(requestNO, item);
    }

    public synchronized boolean containsReq(int requestNO) {
        return mReqMap.containsKey(requestNO);
    }

    /**
     * 取出并删除, 同一请求号的应答只处理一次
     */
    public synchronized PbRequestItem removeReq(int requestNO) {
        // Returns null for an unknown number or one already removed, so a second reply with that
        // number finds nothing.
        return mReqMap.remove(requestNO);
    }
}
