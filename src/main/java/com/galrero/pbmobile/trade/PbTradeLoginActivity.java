/*
 * Trade login screen that checks the account and password fields and sends one login request
 * through PbJYDataManager. The reply comes back on messageHandler, which the base activity uses
 * because onPreCreated installs it as mBaseHandler under this page id. loginRequestNo is the
 * shared state: -1 means idle, and any non-negative value is the outstanding request number, which
 * both blocks repeat taps and filters replies. On success the password is cleared, option base
 * data is checked and PbTradeDetailActivity is started with the incoming extras before this page
 * finishes. On failure or timeout the button is re-enabled and a message is shown.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

/**
 * 交易登录（页面 802002）：资金账号 + 交易密码，登录成功后进入交易页
 */
public class PbTradeLoginActivity extends PbBaseActivity implements View.OnClickListener {

    /**
     * Used both as this page's mPagerId and as owner and receiver of the login request, so the
     * reply is delivered back to this page.
     */
    public static final int PAGE_ID = PbUIPageDef.PBPAGE_ID_TRADE_LOGIN;

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    /**
     * Request number of the login in flight; -1 means none, and doLogin sends nothing while it is
     * non-negative.
     */
    private int loginRequestNo = -1;

    /**
     * Accepts only reply (1000) and timeout (1003) messages that preHandleMessage lets through,
     * and only for the trade module's login function with the current request number; anything
     * else, including replies to an earlier request, is ignored.
     */
    private final PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg) || (msg.what != 1000 && msg.what != 1003)) {
                return;
            }
            Bundle data = msg.getData();
            if (data.getInt("moduleId") != PbJYDataManager.MODULE_ID
                    || data.getInt("functionNO") != PbJYDataManager.FUNC_LOGIN
                    || data.getInt("requestNO") != loginRequestNo) {
                return;
            }
            // Cleared before either branch so that a new login can be sent after a reply or a
            // timeout.
            loginRequestNo = -1;
            if (msg.what == 1003) {
                setLoggingIn(false);
                showMessage("登录超时，请稍后再试");
                return;
            }
            onLoginReturn(data.getLong("errorCode"), (JSONObject) data.getSerializable("jData"));
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_activity);
        mPagerId = PAGE_ID;
        // Installing the handler here is what routes trade messages for PAGE_ID to messageHandler.
        mBaseHandler = messageHandler;
        initViews();
    }

    private void initViews() {
        TextView titleView = initPublicHead("交易登录");

        accountEdit = (EditText) findViewById(R.id.pb_trade_login_account);
        passwordEdit = (EditText) findViewById(R.id.pb_trade_login_password);
        loginButton = (Button) findViewById(R.id.pb_trade_login_btn);
        loginButton.setOnClickListener(this);

        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColor(findViewById(R.id.pb_trade_login_layout), "c_4_1");
        theme.setBackgroundColor(findViewById(R.id.pb_trade_login_head), "c_2_1");
        theme.setTextColor(titleView, "c_1_4");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pb_trade_login_btn) {
            doLogin();
        }
    }

    private void doLogin() {
        // A login is already pending, so the tap is ignored.
        if (loginRequestNo >= 0) {
            return;
        }
        // Only the account is trimmed; the password is sent exactly as typed.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showMessage("请输入资金账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showMessage("请输入交易密码");
            return;
        }
        loginRequestNo = PbJYDataManager.getInstance().login(account, password, PAGE_ID, PAGE_ID);
        // A negative request number means nothing was sent; any negative value is reset to -1 so
        // that doLogin keeps accepting taps.
        if (loginRequestNo < 0) {
            loginRequestNo = -1;
            showMessage("交易服务器连接失败，请稍后再试");
            return;
        }
        setLoggingIn(true);
    }

    /**
     * Disables the button while a request is pending and swaps its label between the two texts.
     */
    private void setLoggingIn(boolean loggingIn) {
        loginButton.setEnabled(!loggingIn);
        loginButton.setText(loggingIn ? "登录中..." : "登录");
    }

    private void onLoginReturn(long errorCode, JSONObject jData) {
        setLoggingIn(false);
        // A non-negative error code still counts as a failure when PbJYDataManager reports no
        // valid current user afterwards.
        if (errorCode < 0 || !PbJYDataManager.getInstance().checkCurrentUserValid()) {
            // The error text is taken from jData key "2", then key "Error", then a generic failure
            // text; a null jData goes straight to the generic text.
            String error = jData == null ? null : jData.getAsString("2");
            if (TextUtils.isEmpty(error) && jData != null) {
                error = jData.getAsString("Error");
            }
            showMessage(TextUtils.isEmpty(error) ? "登录失败" : error);
            return;
        }
        // Clears the typed password once the login is accepted.
        passwordEdit.setText("");
        new PbOptionBaseDataCheck(null).checkOptionDataReturnForTradeLogin();

        Intent intent = new Intent(this, PbTradeDetailActivity.class);
        // 带上本页收到的合约、页面号（指向本登录页的页面号除外）
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Works on its own Bundle before removing pageId.
            extras = new Bundle(extras);
            // A pageId equal to PAGE_ID would point the detail page back at this login page, so it
            // is dropped; for example, extras holding only pageId=PAGE_ID become empty and nothing
            // is attached.
            if (extras.getInt("pageId") == PAGE_ID) {
                extras.remove("pageId");
            }
            if (!extras.isEmpty()) {
                intent.putExtras(extras);
            }
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing PbTradeDetailActivity in the task and
        // removes the activities above it, instead of stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the login page from the back stack.
        finish();
    }
}
