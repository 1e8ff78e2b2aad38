/*
 * Screen where the user accepts the fingerprint-login protocol and then starts fingerprint
 * authentication. Taps on the checkbox and on either protocol link lead to showProtocol, which
 * reads the trade config ini to open a web page or a text dialog, and records agreement in
 * fingerprintChecked. The open button does nothing unless the box is checked; it then asks
 * PbFingerPrintManager whether authentication is possible and either starts it or shows a reason.
 * messageHandler is installed as the base handler, and a success reply opens the password
 * verification page and closes this one.
 */
package com.galrero.pbmobile.trade.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bonree.agent.android.engine.external.Instrumented;
import com.bonree.agent.android.engine.external.MethodInfo;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 开通指纹识别页面
 **/
@Instrumented
public class PbFingerPrintOpenupActivity extends PbBaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Reads the "authReply" int from each message that passes preHandleMessage. A missing key
     * gives 0, which is dropped, so only non-zero replies reach handleAuthReply.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (!preHandleMessage(msg)) {
                return;
            }
            int authReply = data.getInt("authReply", 0);
            if (authReply == 0)
                return;
            handleAuthReply(authReply);
        }
    };
    View contentLayout;
    View headerView;
    TextView cancelTextView;
    TextView titleTextView;
    TextView middleTextView;
    TextView protocolLinkOne;
    TextView protocolLinkTwo;
    Button openupButton;
    CheckBox loginConfirmCheckBox;
    /**
     * Recorded agreement that onCheckedChanged consults instead of the box, because the box has
     * already flipped by the time the listener runs.
     */
    boolean fingerprintChecked = false;
    /**
     * Protocol text cached after the first load so later dialogs skip the file read.
     */
    private String protocolText;
    /**
     * Kept so a repeated tap while the dialog is open does not stack a second one.
     */
    private PbRiskBookDialog protocolDialog;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_fingerprint_openup_activity);

        mBaseHandler = messageHandler;
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_FINGER_OPEN;

        initViews();
        applyThemeColors();
        // Must follow initViews, which assigns loginConfirmCheckBox. This colours the button for
        // the box's initial state.
        setBtnColor(loginConfirmCheckBox.isChecked());
    }

    private void initViews() {
        contentLayout = findViewById(R.id.llayout_my_fingerprint_openup);

        headerView = findViewById(R.id.ind_fingerprint_openup_head);
        cancelTextView = (TextView) findViewById(R.id.tv_public_head_left);
        cancelTextView.setText(R.string.cacel);
        cancelTextView.setVisibility(View.VISIBLE);
        cancelTextView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setText("开通指纹识别");
        titleTextView.setVisibility(View.VISIBLE);

        middleTextView = (TextView) findViewById(R.id.text_middle);

        openupButton = (Button) findViewById(R.id.btn_fingerprint_openup);
        openupButton.setOnClickListener(this);

        loginConfirmCheckBox = (CheckBox) findViewById(R.id.cb_fingerprint_login_confirm);
        loginConfirmCheckBox.setOnCheckedChangeListener(this);

        protocolLinkOne = (TextView) findViewById(R.id.tv_read_file_word);
        protocolLinkTwo = (TextView) findViewById(R.id.tv_read_file_word2);
        protocolLinkOne.setOnClickListener(this);
        protocolLinkTwo.setOnClickListener(this);
    }

    private void applyThemeColors() {
        PbThemeManager mThemeManager = PbThemeManager.getInstance();
        mThemeManager.setBackgroundColor(contentLayout, "c_4_1");

        mThemeManager.setBackgroundColor(headerView, "c_2_1");
        mThemeManager.setTextColor(cancelTextView, "c_1_4");
        mThemeManager.setTextColor(titleTextView, "c_1_4");

        mThemeManager.setTextColor(middleTextView, "c_1_6");
        mThemeManager.setTextColor(openupButton, "c_1_5");

        mThemeManager.setTextColor(protocolLinkOne, "c_1_6");
        mThemeManager.setTextColor(protocolLinkTwo, "c_1_1");
    }

    @Override
    public void onClick(View v) {
        // Paired with onClickEventEnd at the bottom. Every branch falls through to it, so an early
        // return here would leave the pair unbalanced.
        MethodInfo.onClickEventEnter(v, PbFingerPrintOpenupActivity.class);
        int id = v.getId();
        if (id == cancelTextView.getId()) {
            this.finish();
        } else if (id == openupButton.getId()) {
            // With the box unchecked the button is a no-op, whatever colour it shows.
            if (loginConfirmCheckBox.isChecked()) {
                // Only the four handled states give feedback; any other value returned here does
                // nothing.
                int authType = PbFingerPrintManager.getInstance().canFingerprintAuthentication();
                if (PbFingerPrintManager.AUTH_READY == authType) {
                    String title = String.format("“%s”的触控ID",
                            PbFingerPrintOpenupActivity.this.getString(R.string.IDS_APP_NAME));
                    String contentString = "输入当前手机已有指纹";
                    PbFingerPrintManager.getInstance().startFingerprintAuthentication(title, contentString, this);
                } else if (PbFingerPrintManager.AUTH_NO_HARDWARE == authType) {
                    showAuthMessage("您的手机不支持指纹识别");
                } else if (PbFingerPrintManager.AUTH_NO_DEVICE_LOCK == authType) {
                    showAuthMessage("您的手机设备密码未开启");
                } else if (PbFingerPrintManager.AUTH_NO_ENROLLED == authType) {
                    showAuthMessage("您的手机未录入指纹");
                }
            }
        } else if (id == protocolLinkOne.getId() || id == protocolLinkTwo.getId()) {
            showProtocol();
        }
        MethodInfo.onClickEventEnd();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Lets only user taps through; setChecked calls made with no touch in progress, such as
        // the one from the dialog's confirm button, return here.
        if (!buttonView.isPressed()) {
            return;
        }
        // Toggles on the recorded flag, not isChecked. First tap: flag false, so showProtocol runs
        // and sets it true. Second tap: flag true, so agreement is cleared and the button greys.
        if (fingerprintChecked) {
            setAgreeState(false);
        } else {
            showProtocol();
        }
    }

    /**
     * Keeps the checkbox, the flag and the button colour in step; all agreement changes in this
     * class except the ini-missing reset and the dialog's confirm go through here.
     */
    private void setAgreeState(boolean agreeState) {
        loginConfirmCheckBox.setChecked(agreeState);
        fingerprintChecked = agreeState;
        setBtnColor(agreeState);
    }

    /**
     * Changes only the background (c_6_3 agreed, c_4_18 not); the button stays clickable, and
     * onClick checks the box itself.
     */
    public void setBtnColor(boolean isChecked) {
        if (isChecked) {
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                    PbFingerPrintOpenupActivity.this, R.id.btn_fingerprint_openup,
                    "c_6_3");
        } else {
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                    PbFingerPrintOpenupActivity.this, R.id.btn_fingerprint_openup,
                    "c_4_18");
        }
    }

    /**
     * Without the trade config ini this returns before setAgreeState, so fingerprintChecked and
     * the button colour stay unchanged, and a tapped box goes back to the recorded agreement.
     */
    private void showProtocol() {
        PbIniFile mIniFile = PbGlobalData.getInstance().getTradeCfgIni();
        if (mIniFile == null) {
            loginConfirmCheckBox.setChecked(fingerprintChecked);
            return;
        }
        // A missing key defaults to 1, the dialog. Type 0 with an empty URL also falls back to the
        // dialog. Any other value, say 2, shows nothing but still reaches setAgreeState(true).
        int protocolType = mIniFile.ReadInt("login", "BiomAuthProtocolType", 1);
        if (protocolType == 0) {
            String url = mIniFile.ReadString("login", "TouchIDProtocolUrl", "");
            if (!TextUtils.isEmpty(url)) {
                startActivityWithUrl(this, url);
            } else {
                showProtocolDialog();
            }
        } else if (1 == protocolType) {
            showProtocolDialog();
        }
        // Agreement is recorded as soon as the protocol is shown, before the user reads or
        // confirms it.
        setAgreeState(true);
    }

    public void startActivityWithUrl(Context context, String url) {
        Intent intent = new Intent(context, PbWebViewWithNativeTitleActivity.class);
        // NEW_TASK lets this be called with a non-Activity context; here it is always given this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private void showProtocolDialog() {
        if (protocolDialog != null && protocolDialog.isShowing()) {
            return;
        }

        // Loads from file only when no non-empty text is cached, so an empty file is reread on
        // each show.
        String readContent = TextUtils.isEmpty(protocolText) ? loadProtocolText() : protocolText;
        protocolDialog = new PbRiskBookDialog(this).builder()
                .setTitle("指纹登录协议")
                .setMsg(readContent)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, PbFingerPrintOpenupActivity.class);
                        onProtocolConfirmed(v);
                        MethodInfo.onClickEventEnd();
                    }
                });

        protocolDialog.setPosBtnEnable(true);
        protocolDialog.show();
    }

    final void onProtocolConfirmed(View view) {
        // Programmatic, so onCheckedChanged returns at its isPressed check; fingerprintChecked is
        // already true from showProtocol.
        loginConfirmCheckBox.setChecked(true);
    }

    private String loadProtocolText() {
        PbFileService fileService = new PbFileService(this);
        protocolText = fileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeOpenBiomAuthProtocol.txt"));
        // Swaps every "@" in the file for the word for fingerprint; "@" has no regex meaning, so
        // it is matched literally.
        protocolText = protocolText.replaceAll("@", "指纹");
        return protocolText;
    }

    private void handleAuthReply(int authReply) {
        // Any reply other than success leaves the user on this page with nothing shown.
        if (PbFingerPrintManager.AUTH_REPLY_SUCCESS == authReply) {
            Intent it = new Intent(this, PbFingerprintPasswordVerityActivity.class);
            startActivity(it);
            // Finishes so that going back from the verification page skips this screen.
            PbFingerPrintOpenupActivity.this.finish();
        }
    }

    private void showAuthMessage(String messageContent) {
        PbAlertDialog alertDialog = new PbAlertDialog(this).builder();
        alertDialog.setTitle("提示")
                .setMsg(messageContent)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, PbFingerPrintOpenupActivity.class);
                        // The confirm button only runs the tracing calls; it adds no action of its
                        // own.
                        MethodInfo.onClickEventEnd();
                    }
                })
                .show();
    }

}
