package com.galrero.pbmobile.customui;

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
 * 权限说明对话框：说明应用要申请的权限，开启权限 / 暂不开启
 */
public class PbPermissionDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtMsg;
    private TextView btnPos;
    private TextView btnNeg;

    public PbPermissionDialog(Context context) {
        this.context = context;
    }

    public PbPermissionDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_permission_dialog, null);
        txtMsg = (TextView) view.findViewById(R.id.pb_permissiondlg_msg);
        btnPos = (TextView) view.findViewById(R.id.pb_permissiondlg_btn_pos);
        btnNeg = (TextView) view.findViewById(R.id.pb_permissiondlg_btn_neg);
        txtMsg.setText(R.string.IDS_Permission_Default_Msg);
        btnPos.setOnClickListener(wrap(null));
        btnNeg.setOnClickListener(wrap(null));

        dialog = new Dialog(context, R.style.PbAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setAttributes(lp);
        }
        return this;
    }

    /**
     * 权限说明文字；为空时用默认说明（电话、存储权限）
     */
    public PbPermissionDialog setConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            txtMsg.setText(config);
        }
        return this;
    }

    public PbPermissionDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbPermissionDialog setPositiveButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            btnPos.setText(text);
        }
        btnPos.setOnClickListener(wrap(listener));
        return this;
    }

    public PbPermissionDialog setNegativeButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            btnNeg.setText(text);
        }
        btnNeg.setOnClickListener(wrap(listener));
        return this;
    }

    private View.OnClickListener wrap(final View.OnClickListener listener) {
        return v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        };
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
