/*
 * Handles a forced logout of the quote account. It clears the saved quote account and password,
 * then shows a dialog that cannot be cancelled. Pressing its button ends the app. When no activity
 * is current, nothing is done and the stored values stay.
 */
package com.galrero.pbmobile.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;

public class PbLimitBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (null == activity){
            return ;
        }

        //清空行情账号密码
        PbPreferenceEngine pbPreferenceEngine = PbPreferenceEngine.getInstance();
        // Empty strings overwrite the saved quote account name and password.
        pbPreferenceEngine.saveString("com.galrero.preference.application", "hqaddressaccount", "");
        pbPreferenceEngine.saveString("com.galrero.preference.application", "hqaddresspassword", "");

        new PbAlertDialog(activity).builder()
                .setTitle("提示")
                .setMsg("您的行情账号在另一地点登录，您被迫下线。如有疑问，请联系客户经理。")
                .setCancelable(false).setCanceledOnTouchOutside(false).setShowBackDialog(false)
                .setPositiveButton("确定", new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        exitApp();
                    }
                })
                .show();
    }
    
    /**
     * Finishes every activity tracked by PbActivityStack before ending the process.
     */
    private void exitApp()
    {
        PbActivityStack.getInstance().finishAllActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
