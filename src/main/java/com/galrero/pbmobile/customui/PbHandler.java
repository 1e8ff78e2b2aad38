/*
 * Base handler for page messages; it is bound to the main looper, so handleMessage runs on the UI
 * thread, and preHandleMessage only rejects null messages.
 */
package com.galrero.pbmobile.customui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 页面消息处理基类，运行在主线程；preHandleMessage 返回 false 的消息调用方不再处理
 */
public class PbHandler extends Handler {

    public PbHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * 空消息不处理
     */
    public boolean preHandleMessage(Message msg) {
        return msg != null;
    }
}
