/*
 * Screen for entering the quote account and password. It stores them under the keys
 * PbRegisterManager reads, then either hands login back to the startup flow or reconnects itself.
 * EXTRA_FROM_NAVIGATOR chooses the path in three places: whether messageHandler is installed, what
 * the login button does after saving, and whether pressing back asks the startup page to log in
 * again.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

/**
 * 行情账号（页面 805024）：输入行情账号和密码，保存后重新登录行情。
 * 启动页打开时，回到启动页后由启动页重新登录；带 "fromNavigator" 打开时在这里直接重连，
 * 行情连上（状态 20）后关闭，被拒（状态 1）时显示服务器的错误并留在本页
 */
public class PbHqLoginActivity extends PbBaseActivity {
    public static final String EXTRA_FROM_NAVIGATOR = "fromNavigator";

    private EditText accountEdit;
    private EditText passwordEdit;

    /**
     * Status values other than 20 and 1 are ignored and leave the page open.
     */
    private final PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg) || msg.what != 1004) {
                return;
            }
            Bundle data = msg.getData();
            if (data.getInt("status") == 20) {
                Toast.makeText(PbHqLoginActivity.this, "行情登录成功", Toast.LENGTH_SHORT).show();
                finish();
            } else if (data.getInt("status") == 1 && data.getSerializable("jData") != null) {
                // A status-1 message without jData is ignored; otherwise the server's Error field
                // is shown as received.
                showMessage(((JSONObject) data.getSerializable("jData")).getAsString("Error"));
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_login_activity);
        mPagerId = PbUIPageDef.PBPAGE_ID_HQ_LOGIN;
        if (getIntent().getBooleanExtra(EXTRA_FROM_NAVIGATOR, false)) {
            // Without the extra this handler is never installed, so quote status changes do not
            // close the page.
            mBaseHandler = messageHandler;
        }

        initPublicHead(getString(R.string.IDS_HqLogin_Title));

        accountEdit = (EditText) findViewById(R.id.et_hq_account);
        passwordEdit = (EditText) findViewById(R.id.et_hq_password);
        // Only the account is filled in from preferences; the password field always starts empty.
        accountEdit.setText(PbPreferenceEngine.getInstance().getString(PbHQStartQueryManager.APP_PREFERENCE,
                PbRegisterManager.KEY_HQ_ACCOUNT, ""));
        Button loginButton = (Button) findViewById(R.id.btn_hq_login);
        loginButton.setOnClickListener(v -> onLoginClick());
    }

    /** 启动中返回时，用已保存的账号再次登录行情，启动继续 */
    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra(EXTRA_FROM_NAVIGATOR, false)) {
            // Back during startup still triggers a relogin, using whatever account was saved
            // before, or none.
            PbRegisterManager.getInstance().requestHqReloginOnStartup();
        }
        finish();
    }

    private void onLoginClick() {
        // The account is trimmed, but the password is saved exactly as typed, spaces included.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "请输入行情账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入行情密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are saved before any login attempt, so both doLogin and the startup relogin
        // read the new ones.
        PbPreferenceEngine.getInstance().saveString(PbHQStartQueryManager.APP_PREFERENCE,
                PbRegisterManager.KEY_HQ_ACCOUNT, account);
        PbPreferenceEngine.getInstance().saveString(PbHQStartQueryManager.APP_PREFERENCE,
                PbRegisterManager.KEY_HQ_PASSWORD, password);
        if (getIntent().getBooleanExtra(EXTRA_FROM_NAVIGATOR, false)) {
            // -1 means the quote module was not found; the page stays open and nothing else
            // happens.
            if (PbRegisterManager.getInstance().doLogin(false, false) == -1) {
                Toast.makeText(this, "行情组件加载失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The page stays open here; messageHandler closes it when status 20 arrives.
            Toast.makeText(this, "正在重新连接行情...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Off the navigator path, login is left to the startup page, which reconnects once its
        // handler is set again.
        PbRegisterManager.getInstance().requestHqReloginOnStartup();
        finish();
    }
}
