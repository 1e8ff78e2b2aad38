/*
 * Checks for a newer app version during startup and tells the startup screen when to continue.
 * loadAppUpdateInfo looks up the upgrade module and sends a check, keeping its request number.
 * processModuleData accepts only the reply with that number, compares versions, and then either
 * shows a dialog or ends. Every path ends in sendDone, which posts message 102 or, with no handler
 * set, marks donePending so checkWhetherClickUpdate can deliver it later. setUIHandler should come
 * first, and onDestroy resets the single shared instance.
 */
package com.galrero.pbmobile.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.PbUpgradeService;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;

/**
 * 版本检查：向升级组件（90006）要最新版本，比当前版本新时先提示；
 * 进度以消息 201（arg1 进度，obj 提示）、结束以消息 102 发给 UI handler
 */
public class PbUpgradeManager {
    private static final String TAG = "upgrade";
    private static PbUpgradeManager instance;

    private Handler uiHandler;
    private Activity currentActivity;
    /**
     * Filled by queryModule on first use and then reused, so the lookup is skipped once it has
     * found a module.
     */
    private final PbModuleObject upgradeModule = new PbModuleObject();
    /**
     * Number of the check in flight, -1 when none.
     */
    private int requestNo = -1;
    /** 用户点了"立即更新"离开了应用，回来时继续启动 */
    private boolean updateClicked = false;
    /** 结束消息因 handler 不在而未发出 */
    private boolean donePending = false;

    public static synchronized PbUpgradeManager getInstance() {
        if (instance == null) {
            instance = new PbUpgradeManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void loadAppUpdateInfo() {
        sendProgress(20, "正在检查版本更新...");
        if (upgradeModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, upgradeModule);
        }
        // If queryModule found nothing, or something other than a PbUpgradeService, startup goes
        // on without a version check.
        if (!(upgradeModule.mModuleObj instanceof PbUpgradeService)) {
            sendDone();
            return;
        }
        // The answer arrives later through processModuleData, matched by this number.
        requestNo = ((PbUpgradeService) upgradeModule.mModuleObj).checkVersion(0, 0, PbGlobalData.getInstance().getAppVersion());
    }

    /** 升级组件的应答（消息 1000） */
    public void processModuleData(Bundle data, Activity activity) {
        // Ignores null bundles, replies to other requests and other function numbers.
        if (data == null || data.getInt("requestNO") != requestNo
                || data.getInt("functionNO") != PbUpgradeService.FUNC_CHECK_VERSION) {
            return;
        }
        // Cleared at once, so a second reply with the same number is ignored.
        requestNo = -1;
        JSONObject jData = (JSONObject) data.getSerializable("jData");
        long errorCode = data.getLong("errorCode");
        // A negative error code or missing data counts as no update: the Error text is logged and
        // startup continues.
        if (errorCode < 0 || jData == null) {
            PbLog.e(TAG, "version check failed: " + (jData == null ? "" : jData.getAsString("Error")));
            sendDone();
            return;
        }
        String latest = jData.getAsString("Version");
        String current = PbGlobalData.getInstance().getAppVersion();
        // Falls back to the activity from setCurrentActivity. Without a live, non-finishing
        // activity, even a newer version just ends the check.
        if (activity == null) {
            activity = currentActivity;
        }
        // Example: latest 2.1.0 against current 2.0.9 gives 1 and shows the dialog; an equal or
        // older version reports up to date.
        if (compareVersion(latest, current) > 0 && activity != null && !activity.isFinishing()) {
            showUpdateNotice(activity, latest, jData.getAsString("Desc"), jData.getAsString("Url"));
        } else {
            sendProgress(40, "已是最新版本");
            sendDone();
        }
    }

    /** 升级组件的分片应答（消息 1001）：按分片报进度 */
    public void processModuleRepData(Bundle data) {
        if (data == null) {
            return;
        }
        int all = data.getInt("allFrame");
        int cur = data.getInt("currentFrame");
        if (all > 0) {
            // Maps frames onto the 20 to 40 range: with 4 frames, frame 1 gives 20 + 20*1/4 = 25
            // and frame 4 gives 40. Multiplying before dividing keeps small steps from rounding to
            // 0.
            sendProgress(20 + 20 * cur / all, "正在检查版本更新...");
        }
    }

    private void showUpdateNotice(final Activity activity, String version, String desc, final String url) {
        String msg = "发现新版本 " + version + (TextUtils.isEmpty(desc) ? "" : "\n" + desc);
        // Not cancelable, so the dialog closes only through its buttons, each of which ends in
        // sendDone or leaves the app.
        PbAlertDialog dialog = new PbAlertDialog(activity).builder().setTitle("版本更新").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(url)) {
            // The click is marked before leaving the app, so checkWhetherClickUpdate resumes
            // startup when the user returns. If no app can open the URL, the mark is undone and
            // startup continues at once.
            dialog.setPositiveButton("立即更新", v -> {
                updateClicked = true;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    updateClicked = false;
                    sendDone();
                }
            }).setNegativeButton("以后再说", v -> sendDone());
        } else {
            // Without a download URL the dialog can only inform, and confirming continues startup.
            dialog.setPositiveButton("确定", v -> sendDone());
        }
        dialog.show();
    }

    /** 启动页回到前台时：点过"立即更新"或结束消息未发出时继续启动 */
    public void checkWhetherClickUpdate() {
        if (updateClicked || donePending) {
            updateClicked = false;
            sendDone();
        }
    }

    private void sendProgress(int progress, String hint) {
        // Progress is dropped when no handler is set; only the done signal is kept for later.
        Handler h = uiHandler;
        if (h != null) {
            Message msg = h.obtainMessage(201, progress, 0, hint);
            h.sendMessage(msg);
        }
    }

    private void sendDone() {
        Handler h = uiHandler;
        // The done signal is remembered instead of lost, and checkWhetherClickUpdate sends it once
        // a handler is back.
        if (h == null) {
            donePending = true;
            return;
        }
        donePending = false;
        h.sendEmptyMessage(102);
    }

    /**
     * Resets all flow state for the next startup; the cached upgradeModule is kept.
     */
    public void onDestroy() {
        uiHandler = null;
        currentActivity = null;
        requestNo = -1;
        updateClicked = false;
        donePending = false;
    }

    /** 按 '.' 分段逐段比较数字，a 新于 b 时为正 */
    static int compareVersion(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return -1;
        }
        if (TextUtils.isEmpty(b)) {
            return 1;
        }
        // Missing parts count as 0, and each part goes through PbSTD.StringToInt. Example: 2.10
        // against 2.9 compares 10 with 9 and returns 1; 1.2 against 1.2.0 returns 0. An empty a
        // returns -1 even when b is empty too.
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? PbSTD.StringToInt(pa[i]) : 0;
            int vb = i < pb.length ? PbSTD.StringToInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
