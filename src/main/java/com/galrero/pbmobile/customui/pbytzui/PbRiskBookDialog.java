package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * 协议/风险揭示书对话框：标题、可滚动的长文本、确认按钮
 */
public class PbRiskBookDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnPos;

    public PbRiskBookDialog(Context context) {
        this.context = context;
    }

    public PbRiskBookDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_risk_book_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.pb_riskbookdlg_title);
        txtMsg = (TextView) view.findViewById(R.id.pb_riskbookdlg_msg);
        btnPos = (TextView) view.findViewById(R.id.pb_riskbookdlg_btn_pos);
        btnPos.setOnClickListener(wrap(null));

        dialog = new Dialog(context, R.style.PbAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7f);
            window.setAttributes(lp);
        }
        return this;
    }

    public PbRiskBookDialog setTitle(String title) {
        txtTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        return this;
    }

    public PbRiskBookDialog setMsg(String msg) {
        txtMsg.setText(TextUtils.isEmpty(msg) ? "" : msg);
        return this;
    }

    public PbRiskBookDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbRiskBookDialog setPositiveButton(String text, View.OnClickListener listener) {
        btnPos.setText(TextUtils.isEmpty(text) ? "确认" : text);
        btnPos.setOnClickListener(wrap(listener));
        return this;
    }

    /**
     * 确认按钮是否可点
     */
    public PbRiskBookDialog setPosBtnEnable(boolean enable) {
        btnPos.setEnabled(enable);
        btnPos.setAlpha(enable ? 1f : 0.4f);
        return this;
    }

    private View.OnClickListener wrap(final View.OnClickListener listener) {
        return v -> {
            if (!v.isEnabled()) {
                return;
            }
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        };
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
