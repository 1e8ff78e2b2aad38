/*
 * Checks at start-up whether an Xposed class can be loaded and makes the app wait on the user's
 * answer before going on. onAppStarted calls onNext at once when the class does not load. When it
 * does load, onAppStarted writes a log line to file, shows a dialog that cannot be cancelled
 * (continue runs onNext, exit calls AppExit) and shows the same warning as a long toast.
 * printFilteredKeys is a separate reflection helper that prints the keys of a map field.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

public class PbAppProtector {


    /**
     * The dialog message and the toast both use this field, so they show the same text.
     */
    private final String warningText;

    public PbAppProtector() {
        warningText = "检测到您的手机安装了Xposed框架,可能会篡改应用数据,进而影响您的财产安全!请确认安全后再继续使用,如有疑问,请及时与您的客户经理联系。";
    }

    public void onAppStarted(Activity activity, View.OnClickListener onNext){
        if (isXposedInstalled()) {
            try {
                // A failed log write is only printed, and the dialog is still shown.
                PbLog.saveLogToFiles("app检测到安装了Xposed框架");
            } catch (IOException e) {
                e.printStackTrace();
            }
            new PbAlertDialog(activity).builder().setTitle("提示")
                    .setMsg(warningText)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("继续",onNext)
                    .setNegativeButton("退出",(v)->{
                        PbActivityStack.getInstance().AppExit(false);
                    }).show();
            Toast.makeText(activity,warningText,Toast.LENGTH_LONG).show();
        } else {
            // onNext receives a null View here, so its handler must not rely on the clicked view.
            onNext.onClick(null);
        }
    }

    /**
     * 检测是否安装了Xposed框架
     */
    private boolean isXposedInstalled() {

        Class<?> XposedHelpers = null;
        try {
            // This uses the system class loader, and any Throwable while loading, such as
            // ClassNotFoundException, counts as not installed.
            XposedHelpers = ClassLoader.getSystemClassLoader().
                    loadClass("de.robv.android.xposed.XposedHelpers");
        } catch (Throwable e) {
            return false;
        }
        if (XposedHelpers != null) {
            return true;
        }
        return true;
    }

    /**
     * Reads the field named key declared on target's own class through reflection, casts it to
     * HashMap and prints each non-empty key that does not start with one of the listed package
     * prefixes, compared in lower case. A missing field, a value that is not a map, or a key that
     * is not a String ends the method through the catch.
     */
    private void printFilteredKeys(Object target , String key) {

        try {
            Field field = target.getClass().getDeclaredField(key);
            field.setAccessible(true);
            HashMap map = (HashMap) field.get(target);

            Set<Object> keySet = map.keySet();
            if (null == keySet) {
                return;
            }

            if (keySet.isEmpty()) {
                return;
            }
            for (Object k : keySet) {
                if(null!=k && ((String)k).length()>0
                        && !(((String)k).toLowerCase().startsWith("android.support") 	//android自带包
                        || ((String)k).toLowerCase().startsWith("javax.") 		//java自带包
                        || ((String)k).toLowerCase().startsWith("android.webkit") 	//android自带包
                        || ((String)k).toLowerCase().startsWith("java.util") 		//java自带包
                        || ((String)k).toLowerCase().startsWith("android.widget")	//android自带包
                        || ((String)k).toLowerCase().startsWith("sun.") 			//sun自带包
                )){

                    System.out.println(k);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
