/*
 * Does all its work in the constructor, decoding the file synchronously on the calling thread.
 */
package com.galrero.pbmobile.startup.startupadv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * 启动图：pbres 下有下发的启动图（pb_startup_img.png）时显示它，否则保留布局里的默认图
 */
public class StartupImgLoader {

    public StartupImgLoader(Activity activity, ImageView imageView, boolean isModular) {
        // With no view, or in modular mode, the layout image is left untouched.
        if (imageView == null || isModular) {
            return;
        }
        if (!PbGlobalData.getInstance().isStartupImgExist()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(
                PbGlobalData.getInstance().getPbresConfPathWithFileName(PbGlobalData.STARTUP_IMG));
        // decodeFile returns null for a file it cannot read or decode, and that case also keeps
        // the default image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
