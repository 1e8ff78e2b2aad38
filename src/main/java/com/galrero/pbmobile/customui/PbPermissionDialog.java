/*
 * Permission-explanation dialog on top of PbAlertDialog. builder() sets a default title and
 * message, left-aligns the text and makes the dialog non-cancelable. setConfig can then replace
 * the message. Call builder() before the other setters, since it overwrites the title and message.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galrero.pbmobile.R;

/**
 * 权限说明对话框：说明应用要申请的权限，开启权限 / 暂不开启
 */
public class PbPermissionDialog extends PbAlertDialog {

    public PbPermissionDialog(Context context) {
        super(context);
    }

    @Override
    public PbPermissionDialog builder() {
        super.builder();
        setTitle(context.getString(R.string.IDS_Permission_Title));
        setMsg(context.getString(R.string.IDS_Permission_Default_Msg));
        txtMsg.setGravity(Gravity.LEFT);
        setCancelable(false);
        return this;
    }

    /**
     * 权限说明文字；为空时用默认说明（电话、存储权限）
     */
    public PbPermissionDialog setConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            setMsg(config);
        }
        return this;
    }

    @Override
    public PbPermissionDialog setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public PbAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        // An empty or null label falls back to the refuse string, so callers may pass null to get
        // the default text.
        return super.setNegativeButton(TextUtils.isEmpty(text)
                ? context.getString(R.string.IDS_Permission_Refuse) : text, listener);
    }
}
