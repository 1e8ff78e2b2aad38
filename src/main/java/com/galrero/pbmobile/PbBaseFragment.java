/*
 * Fragment counterpart of PbBaseActivity's page registration. It registers only while it is both
 * resumed and not hidden, which it tracks through onResume, onPause and onHiddenChanged. When it
 * leaves, it hands the top page id back to its host activity.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * Fragment 基类：可见（resume 且未隐藏）时把页面号与 Handler 注册到 PbUIManager 并置为顶层页面，
 * 隐藏或暂停时注销，顶层页面交还宿主页面
 */
public class PbBaseFragment extends Fragment {
    public Activity mActivity;
    /** 页面号，0 表示不接收数据消息 */
    public int mPagerId = 0;
    /** 本页面接收数据消息的 Handler */
    public Handler mBaseHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden waits for onHiddenChanged(false) before it registers.
        if (!isHidden()) {
            registerPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterPage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            unregisterPage();
        } else if (isResumed()) {
            registerPage();
        }
    }

    protected void registerPage() {
        if (mPagerId == 0 || mBaseHandler == null) {
            return;
        }
        // When a listener has to be created, it is bound to the host activity's class, or to the
        // fragment's own class before attachment.
        PbBaseActivity.regHandler(mPagerId, mActivity != null ? mActivity.getClass() : getClass(), mBaseHandler);
        PbUIManager.getInstance().registerTop(mPagerId);
    }

    protected void unregisterPage() {
        if (mPagerId == 0) {
            return;
        }
        PbBaseActivity.unregHandler(mPagerId, mBaseHandler);
        // Top is handed back only if this fragment still holds it, so a sibling that became top in
        // the meantime keeps it.
        if (PbUIManager.getInstance().getTopPageId() == mPagerId && mActivity instanceof PbBaseActivity) {
            int hostPageId = ((PbBaseActivity) mActivity).mPagerId;
            if (hostPageId != 0) {
                PbUIManager.getInstance().registerTop(hostPageId);
            }
        }
    }

    /**
     * 重新查询本页数据，子类实现
     */
    public void selfUpdate() {
    }

    // 交易连接状态，由宿主页面转发
    public void onJYConnected() {
    }

    public void onJYReconnectWait() {
    }

    public void onJYDisConnected(boolean isJustDisConnected) {
    }

    public void onJYConnecting() {
    }
}
