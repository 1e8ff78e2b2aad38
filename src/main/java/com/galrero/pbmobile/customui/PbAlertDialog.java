/*
 * Builder-style wrapper around a Dialog inflated from pb_alert_dialog. builder must be called
 * first, because it creates the views that every setter uses. The setters record which parts were
 * requested, and show applies those flags in setLayout just before displaying. The dialog uses
 * either the positive/negative row or the three-button row, never both, and every button click
 * runs its listener and then dismisses.
 */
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
 * 提示对话框：标题、内容，确定/取消两个按钮或最多三个并列按钮；点按钮先执行其监听再关闭
 */
public class PbAlertDialog {
    protected final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    protected TextView txtMsg;
    private TextView btnNeg;
    protected TextView btnPos;
    private View lineNegPos;
    private View layoutTwoButtons;
    private View layoutThreeButtons;
    private TextView[] multiButtons;
    private View[] multiLines;
    /**
     * Visibility flags set by the setters and read only in setLayout; parts that are never set
     * stay hidden.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean showMultiBtn = false;

    public PbAlertDialog(Context context) {
        this.context = context;
    }

    public PbAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.pb_alertdlg_title);
        txtMsg = (TextView) view.findViewById(R.id.pb_alertdlg_msg);
        btnNeg = (TextView) view.findViewById(R.id.pb_alertdlg_btn_neg);
        btnPos = (TextView) view.findViewById(R.id.pb_alertdlg_btn_pos);
        lineNegPos = view.findViewById(R.id.pb_alertdlg_line_neg_pos);
        layoutTwoButtons = view.findViewById(R.id.pb_alertdlg_layout_two);
        layoutThreeButtons = view.findViewById(R.id.pb_alertdlg_layout_three);
        multiButtons = new TextView[]{
                (TextView) view.findViewById(R.id.pb_alertdlg_btn1),
                (TextView) view.findViewById(R.id.pb_alertdlg_btn2),
                (TextView) view.findViewById(R.id.pb_alertdlg_btn3)};
        // Index 0 is null because the first button has no separator before it.
        multiLines = new View[]{null,
                view.findViewById(R.id.pb_alertdlg_line2),
                view.findViewById(R.id.pb_alertdlg_line3)};
        // All three buttons start hidden, so only the ones given through setButton1-3 appear.
        for (TextView btn : multiButtons) {
            btn.setVisibility(View.GONE);
        }

        // PbAlertDialogStyle supplies the window's look. The no-title feature is requested before
        // setContentView, as Android requires.
        dialog = new Dialog(context, R.style.PbAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 80% of the screen width, for example 864 px on a display 1080 px wide.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
        return this;
    }

    public PbAlertDialog setTitle(String title) {
        showTitle = true;
        // An empty or null title falls back to 提示.
        txtTitle.setText(TextUtils.isEmpty(title) ? "提示" : title);
        return this;
    }

    public PbAlertDialog setMsg(CharSequence msg) {
        showMsg = true;
        // Takes a CharSequence, so styled text such as clickable spans can be passed.
        txtMsg.setText(TextUtils.isEmpty(msg) ? "" : msg);
        return this;
    }

    public PbAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PbAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 是否显示对话框后的暗色背景
     */
    public PbAlertDialog setShowBackDialog(boolean show) {
        Window window = dialog.getWindow();
        if (window != null) {
            if (show) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return this;
    }

    public PbAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btnPos.setText(TextUtils.isEmpty(text) ? "确定" : text);
        btnPos.setOnClickListener(wrap(listener));
        return this;
    }

    public PbAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btnNeg.setText(TextUtils.isEmpty(text) ? "取消" : text);
        btnNeg.setOnClickListener(wrap(listener));
        return this;
    }

    public PbAlertDialog setButton1(String text, View.OnClickListener listener) {
        return setMultiButton(0, text, listener);
    }

    public PbAlertDialog setButton2(String text, View.OnClickListener listener) {
        return setMultiButton(1, text, listener);
    }

    public PbAlertDialog setButton3(String text, View.OnClickListener listener) {
        return setMultiButton(2, text, listener);
    }

    private PbAlertDialog setMultiButton(int index, String text, View.OnClickListener listener) {
        showMultiBtn = true;
        TextView btn = multiButtons[index];
        // Calling the same slot again replaces its text and listener.
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(wrap(listener));
        return this;
    }

    private View.OnClickListener wrap(final View.OnClickListener listener) {
        return v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Runs after the listener, even a null one, so every button closes the dialog.
            dismiss();
        };
    }

    private void setLayout() {
        txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        // The three-button row wins whenever any of setButton1-3 was called, whatever the positive
        // or negative settings are.
        if (showMultiBtn) {
            layoutTwoButtons.setVisibility(View.GONE);
            layoutThreeButtons.setVisibility(View.VISIBLE);
            boolean anyBefore = false;
            for (int i = 0; i < 3; i++) {
                boolean visible = multiButtons[i].getVisibility() == View.VISIBLE;
                if (multiLines[i] != null) {
                    // A separator shows only before a visible button that has another visible
                    // button somewhere before it. With buttons 1 and 3 set, line2 stays hidden and
                    // line3 shows.
                    multiLines[i].setVisibility(visible && anyBefore ? View.VISIBLE : View.GONE);
                }
                anyBefore |= visible;
            }
            return;
        }
        layoutTwoButtons.setVisibility(View.VISIBLE);
        layoutThreeButtons.setVisibility(View.GONE);
        // When no buttons were requested, a default 确定 that only closes the dialog is supplied, so
        // the dialog still has a button.
        if (!showPosBtn && !showNegBtn) {
            btnPos.setText("确定");
            btnPos.setOnClickListener(wrap(null));
        }
        // The positive button shows when it was set or when the negative one is absent. With only
        // the negative set, just that button appears and the divider stays hidden.
        btnPos.setVisibility(showPosBtn || !showNegBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        lineNegPos.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
    }

    public void show() {
        // Does nothing when the context is an activity that is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        setLayout();
        dialog.show();
    }

    public boolean isShowing() {
        // False before builder has created the dialog.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Does nothing when the dialog was never built or is already hidden, so repeated calls are
        // harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
