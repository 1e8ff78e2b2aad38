/*
 * Management screen for fingerprint login on the current trading account. onPreCreated closes the
 * page when the device cannot authenticate; otherwise it binds views, applies the theme and
 * registers messageHandler with PbFingerPrintManager. On every resume, refreshBindingState shows
 * the account, its type and whether a fingerprint is bound, and sets the action button to the open
 * or close text, which onActionClicked then dispatches on. Opening needs the agreement box (the
 * button's enabled state follows it) and starts authentication; a successful auth reply opens the
 * password verification page. Closing asks for confirmation, unbinds and redraws.
 */
package com.galrero.pbmobile.trade.fingerprint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.engine.external.MethodInfo;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NolineClickSpan;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

public class PbHDFingerPrintManageActivity extends PbBaseActivity {

    /**
     * These texts double as state: onActionClicked compares the button's current text with them,
     * so changing either string or the text set in refreshBindingState changes what a tap does.
     */
    public static final String BTN_OPEN = "开启指纹登录";
    public static final String BTN_CLOSE = "关闭指纹登录";
    private TextView accountTextView;//交易账户
    private TextView accountTypeTextView;//登录类别
    private TextView loginStatusTextView;//登录状态
    private TextView hintTextView;
    private Button actionButton;
    private CheckBox agreeCheckBox;
    /**
     * Both the function number and the reply must match before it acts. Unlike the opening screen,
     * this page stays open after success, and onResume redraws it on return.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            // Missing keys read as 0 and fall through the check.
            int authReply = data.getInt("authReply");
            int functionNo = data.getInt("functionNO");
            if (functionNo == PbFingerPrintManager.FUNCTION_NO_AUTH && authReply == PbFingerPrintManager.AUTH_REPLY_SUCCESS) {
                Intent it = new Intent(PbHDFingerPrintManageActivity.this, PbFingerprintPasswordVerityActivity.class);
                startActivity(it);
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_fingerprint_password_verify_activity_huidian);
        // A device that can't authenticate closes the page: views, theme and handler are not set
        // up for it.
        if (PbFingerPrintManager.AUTH_READY != PbFingerPrintManager.getInstance().canFingerprintAuthentication()){
            Toast.makeText(this, "您的设备没有录入指纹信息或是不支持指纹识别功能,请设置好后再使用该功能。", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_FINGERPRING_BIND;
        initViews();//绑定资源
        applyTheme();
        // Registration with the manager comes after the early return, so an unsupported device
        // never gets a handler.
        mBaseHandler = messageHandler;
        PbFingerPrintManager.getInstance().setUIHandler(messageHandler, this);
    }

    private void refreshBindingState() {
        // With no current user every view keeps its layout default, and the button keeps whatever
        // text the layout gives it.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            accountTextView.setText(user.getAccount());
            accountTypeTextView.setText(getAccountTypeName(user.getLoginType()));
            // Bound: the box is hidden but set checked, and through its listener that keeps the
            // button enabled for closing.
            if (PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint()) {
                loginStatusTextView.setText("已启用");
                loginStatusTextView.setTextColor(Color.GREEN);
                actionButton.setText(BTN_CLOSE);
                agreeCheckBox.setVisibility(View.GONE);
                agreeCheckBox.setChecked(true);
                actionButton.setEnabled(true);
                hintTextView.setVisibility(View.GONE);
            } else {
                loginStatusTextView.setText("未开启");
                int color = PbThemeManager.getInstance().getColorById("c_1_6");
                loginStatusTextView.setTextColor(color);
                actionButton.setText(BTN_OPEN);
                agreeCheckBox.setVisibility(View.VISIBLE);
                hintTextView.setVisibility(View.VISIBLE);
                // Unbound: a box the user already checked, for example via the agreement link,
                // stays checked. setChecked(false) on an unchecked box changes nothing, so the
                // button is disabled directly.
                if (!agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }
            }
        }
    }

    private void initViews() {
        accountTextView = (TextView) findViewByIdAutoCast(R.id.pb_fingerprint_jyzh_content);
        accountTypeTextView = (TextView) findViewByIdAutoCast(R.id.pb_fingerprint_dllb_content);
        loginStatusTextView = (TextView) findViewByIdAutoCast(R.id.pb_fingerprint_dlzt_content);
        agreeCheckBox = (CheckBox) findViewById(R.id.pb_fingerprint_check);
        // Keeps the button's enabled state equal to the box, on user taps and setChecked calls
        // alike. actionButton is assigned a few lines later; the lambda reads it only when the box
        // changes, after initViews.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> actionButton.setEnabled(isChecked));
        hintTextView = (TextView) findViewById(R.id.pb_fingerprint_hint);
        hintTextView.setText(buildAgreementHint());
        // Without a link movement method the click span in the hint would not receive taps.
        hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
        actionButton = (Button) findViewById(R.id.pb_fingerprint_btn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, PbHDFingerPrintManageActivity.class);
                onActionClicked(v);
                MethodInfo.onClickEventEnd();
            }
        });
    }

    final void onActionClicked(View v) {
        CharSequence text = actionButton.getText();
        // Compares the displayed text, so the open and close actions depend on refreshBindingState
        // having set one of the two constants.
        if (BTN_OPEN.equals(text)) {
            PbFingerPrintManager.getInstance().startFingerprintAuthentication(
                    String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME)),
                    "输入当前手机已有指纹", PbHDFingerPrintManageActivity.this);
        } else if (BTN_CLOSE.equals(text)) {
            showCloseConfirmDialog();
        }
    }

    private void showCloseConfirmDialog() {
        PbAlertDialog alertDialog = new PbAlertDialog(this).builder();
        alertDialog.setTitle("提示").setMsg("将要关闭指纹快捷登陆")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, PbHDFingerPrintManageActivity.class);
                        onCloseConfirmed(v);
                        MethodInfo.onClickEventEnd();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, PbHDFingerPrintManageActivity.class);
                onCancelClicked(v);
                MethodInfo.onClickEventEnd();
            }
        }).show();
    }

    final void onCloseConfirmed(View v) {
        // Unbinding then redrawing: the box was set checked while bound, so after close it stays
        // checked and the button, now the open text, stays enabled.
        PbUiFingerPrintController.getInstance().unBindCurrentAccountFingerPrint();
        refreshBindingState();
        Toast.makeText(this, "关闭成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancel adds nothing beyond the tracing calls around it.
     */
    static final void onCancelClicked(View view) {

    }

    private CharSequence buildAgreementHint() {
        String hintAll = "同意《指纹登录协议》";
        SpannableStringBuilder builder = new SpannableStringBuilder(hintAll);
        int color = PbThemeManager.getInstance().getColorById("c_1_6");
        ForegroundColorSpan agreementProtocolSpan = new ForegroundColorSpan(color);
        // Colours the first two characters (0 to 2). The click span below covers 2 to 10, the
        // bracketed protocol title, so only that part opens the agreement.
        builder.setSpan(agreementProtocolSpan, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        NolineClickSpan clickSpan = new NolineClickSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                openAgreement();
            }
        };
        builder.setSpan(clickSpan, 2, hintAll.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void openAgreement() {
        // Without the ini a tap on the link does nothing and the box is left as it was.
        PbIniFile mIniFile = PbGlobalData.getInstance().getTradeCfgIni();
        if (mIniFile == null) {
            return;
        }
        // A missing key defaults to 1, the dialog; values other than 0 and 1 show nothing.
        int protocolType = mIniFile.ReadInt("login", "BiomAuthProtocolType", 1);
        if (protocolType == 0) {
            String url = mIniFile.ReadString("login", "TouchIDProtocolUrl", "");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(PbHDFingerPrintManageActivity.this, PbWebViewWithNativeTitleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                startActivity(intent);
                // On the web page path the box is checked as soon as the page opens; on the dialog
                // path only the confirm button checks it.
                agreeCheckBox.setChecked(true);
            } else {
                showAgreementDialog();
            }
        } else if (1 == protocolType) {
            showAgreementDialog();
        }
    }


    private void showAgreementDialog() {
        // Builds a new dialog and rereads the protocol file on every call.
        PbRiskBookDialog protocolDialog = new PbRiskBookDialog(this)
                .builder()
                .setTitle("指纹登录协议")
                .setMsg(loadAgreementText())
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, PbHDFingerPrintManageActivity.class);
                        onAgreementConfirmed(v);
                        MethodInfo.onClickEventEnd();
                    }
                });
        protocolDialog.show();
    }

    final void onAgreementConfirmed(View view) {
        agreeCheckBox.setChecked(true);
    }

    /**
     * 读取《指纹登录协议》文本内容
     */
    private String loadAgreementText() {
        PbFileService fileService = new PbFileService(this);
        String text = fileService.readFileWithPath(PbGlobalData.getInstance()
                .getPbresConfPathWithFileName("PbTradeOpenBiomAuthProtocol.txt"));
        // Replaces every "@" in the file with the word for fingerprint.
        return text.replaceAll("@", "指纹");
    }

    /**
     * Maps login-type codes to labels: "6" gives the stock options label, "0" the
     * Shanghai–Shenzhen label. An unknown code such as "3" falls back to the futures label, the
     * same as "8".
     */
    private String getAccountTypeName(String loginType) {
        String type = "期货交易";
        if (loginType.equals("8")) {
            type = "期货交易";
        } else if (loginType.equals("6")) {
            type = "股票期权交易";
        } else if (loginType.equalsIgnoreCase("0")) {
            type = "普通沪深交易";
        } else if (loginType.equalsIgnoreCase("5")) {
            type = "融资融券交易(信用交易)";
        } else if (loginType.equalsIgnoreCase("7")) {
            type = "黄金交易";
        } else if (loginType.equalsIgnoreCase("10")) {
            type = "现货交易";
        } else if (loginType.equalsIgnoreCase("9")) {
            type = "外盘交易";
        }
        return type;
    }

    private void applyTheme() {
        // 主题变化处理
        if ("Theme_Black".equals(PbThemeManager.getInstance().getCurrentThemeId())) {
            TextView label_jyzh = (TextView) findViewByIdAutoCast(R.id.pb_fingerprint_jyzh);
            TextView label_dllb = (TextView) findViewByIdAutoCast(R.id.pb_fingerprint_dllb);
            TextView label_dlzt = (TextView) findViewByIdAutoCast(R.id.pb_fingerprint_dlzt);
            PbThemeManager.getInstance().setTextViewsColor("c_1_6", label_jyzh, accountTextView, label_dllb, loginStatusTextView, label_dlzt, accountTypeTextView);
            findViewById(R.id.llayout_my_fingerprint_verify).setBackgroundColor(getColor("c_4_1"));
        }
        findViewById(R.id.public_head).setBackgroundColor(getColor("c_2_1"));
        TextView title = (TextView) findViewById(R.id.pb_option_combine_activity_title);
        title.setTextColor(Color.WHITE);
        title.setText("指纹登录");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so returning from the verification page or the agreement web
        // page shows the current binding and agreement state.
        refreshBindingState();
    }

}
