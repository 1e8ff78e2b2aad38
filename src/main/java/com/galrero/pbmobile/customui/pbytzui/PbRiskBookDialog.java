/*
 * Agreement or risk-disclosure dialog on top of PbAlertDialog. The overrides only narrow the
 * return type, so setter calls chain without casts. builder() left-aligns the message for long
 * text. setPosBtnEnable lets the caller switch the confirm button between usable and not.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galrero.pbmobile.customui.PbAlertDialog;

/**
 * 协议/风险揭示书对话框：标题、可滚动的长文本、确认按钮
 */
public class PbRiskBookDialog extends PbAlertDialog {

    public PbRiskBookDialog(Context context) {
        super(context);
    }

    @Override
    public PbRiskBookDialog builder() {
        super.builder();
        txtMsg.setGravity(Gravity.LEFT);
        return this;
    }

    @Override
    public PbRiskBookDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public PbRiskBookDialog setMsg(CharSequence msg) {
        super.setMsg(msg);
        return this;
    }

    @Override
    public PbRiskBookDialog setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public PbRiskBookDialog setPositiveButton(String text, View.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    /**
     * 确认按钮是否可点
     */
    public PbRiskBookDialog setPosBtnEnable(boolean enable) {
        // Disabling also dims the button to 40% opacity, so its state can be seen; enabling
        // restores full opacity.
        btnPos.setEnabled(enable);
        btnPos.setAlpha(enable ? 1f : 0.4f);
        return this;
    }
}
