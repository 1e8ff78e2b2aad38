/*
 * Wraps the platform FingerprintManager. It first checks, in a fixed order, whether the device can
 * authenticate, then runs one authentication at a time behind a modal dialog. The singleton keeps
 * the page Handler and Activity from setUIHandler, the current CancellationSignal and the open
 * dialog, and starting a new authentication first cancels the old one through that state. On
 * success the result goes to a Handler as a Message whose Bundle holds the reply code and the
 * function code.
 */
package com.galrero.uimanager.data.fingerprint;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 设备指纹识别：能否识别（1 可以，-1 未设置锁屏密码，-2 无指纹硬件，-3 未录入指纹），
 * 识别时显示对话框，成功后给 UI Handler 发 "authReply" 2、"functionNO" 104001
 */
@SuppressWarnings("deprecation")
public class PbFingerPrintManager {

    public static final int AUTH_READY = 1;
    public static final int AUTH_NO_DEVICE_LOCK = -1;
    public static final int AUTH_NO_HARDWARE = -2;
    public static final int AUTH_NO_ENROLLED = -3;

    public static final int FUNCTION_NO_AUTH = 104001;
    public static final int AUTH_REPLY_SUCCESS = 2;

    private static PbFingerPrintManager instance;

    private Handler uiHandler;
    private Activity uiActivity;
    private CancellationSignal cancellationSignal;
    private PbAlertDialog authDialog;

    private PbFingerPrintManager() {
    }

    public static synchronized PbFingerPrintManager getInstance() {
        if (instance == null) {
            instance = new PbFingerPrintManager();
        }
        return instance;
    }

    /**
     * Prefers the registered page while it is not finishing, and otherwise uses the global
     * context; the caller checks that result for null.
     */
    private Context getContext() {
        if (uiActivity != null && !uiActivity.isFinishing()) {
            return uiActivity;
        }
        return PbGlobalData.getInstance().getContext();
    }

    public int canFingerprintAuthentication() {
        return canFingerprintAuthentication(getContext());
    }

    /**
     * The checks run in order: hardware, then device lock, then enrolled fingers, so a device with
     * no lock and no fingers reports -1, not -3; a null context reports no hardware.
     */
    private int canFingerprintAuthentication(Context context) {
        if (context == null) {
            return AUTH_NO_HARDWARE;
        }
        FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fm == null || !fm.isHardwareDetected()) {
            return AUTH_NO_HARDWARE;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null || !km.isKeyguardSecure()) {
            return AUTH_NO_DEVICE_LOCK;
        }
        if (!fm.hasEnrolledFingerprints()) {
            return AUTH_NO_ENROLLED;
        }
        return AUTH_READY;
    }

    /**
     * 识别结果送到该页面的 Handler
     */
    public void setUIHandler(Handler handler, Activity activity) {
        uiHandler = handler;
        uiActivity = activity;
    }

    /**
     * 弹出对话框（标题、内容、取消）并请求指纹识别；成功关闭对话框并通知页面，失败在对话框中提示
     */
    public void startFingerprintAuthentication(String title, String content, Activity activity) {
        if (activity == null) {
            return;
        }
        // Chooses where success goes: the registered handler when this is the registered activity,
        // otherwise the activity's own mBaseHandler if it is a PbBaseActivity that has one,
        // otherwise the registered handler, which may be null, and then no message is sent.
        final Handler target = (activity == uiActivity && uiHandler != null) ? uiHandler
                : (activity instanceof PbBaseActivity && ((PbBaseActivity) activity).mBaseHandler != null
                ? ((PbBaseActivity) activity).mBaseHandler : uiHandler);
        if (canFingerprintAuthentication(activity) != AUTH_READY) {
            return;
        }
        FingerprintManager fm = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);

        // Cancels any earlier authentication and closes its dialog before the shared state is
        // replaced, so only one request is live.
        cancelAuthentication();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        final PbAlertDialog dialog = new PbAlertDialog(activity).builder()
                .setTitle(title)
                .setMsg(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", v -> {
                    // Canceling the signal makes the system end authentication with an error, and
                    // onAuthenticationError then dismisses the dialog because the signal is
                    // canceled.
                    if (!signal.isCanceled()) {
                        signal.cancel();
                    }
                });
        authDialog = dialog;

        // No CryptoObject and flags 0, so only the user's finger is checked; a null Handler makes
        // the callbacks arrive on the main looper.
        fm.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                // Clears the shared signal only if it still belongs to this request, so a success
                // that arrives after a newer start does not drop the newer signal.
                if (cancellationSignal == signal) {
                    cancellationSignal = null;
                }
                if (target != null) {
                    Message msg = target.obtainMessage();
                    Bundle data = new Bundle();
                    data.putInt("authReply", AUTH_REPLY_SUCCESS);
                    data.putInt("functionNO", FUNCTION_NO_AUTH);
                    msg.setData(data);
                    target.sendMessage(msg);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                dialog.setMsg("指纹识别失败，请重试");
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (helpString != null) {
                    dialog.setMsg(helpString);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal.isCanceled()) {
                    dialog.dismiss();
                    return;
                }
                // Other errors leave the dialog open showing the system's text; because the dialog
                // is not cancelable, only the Cancel button or cancelAuthentication closes it.
                dialog.setMsg(errString == null ? "指纹识别失败" : errString);
            }
        }, null);
        dialog.show();
    }

    /**
     * 取消正在进行的识别并关闭对话框
     */
    public void cancelAuthentication() {
        // When no authentication is running, both branches are skipped and only the fields are
        // reset.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        cancellationSignal = null;
        if (authDialog != null) {
            authDialog.dismiss();
            authDialog = null;
        }
    }
}
