/*
 * Password check that comes before fingerprint login is switched on. The screen shows the current
 * trade account; on tap, verifyPassword checks the typed password against the current PbUser, then
 * marks that account as bound through PbUiFingerPrintController and closes. Nothing is bound when
 * no user is logged in, when the field is empty or when the check fails, and a failed check also
 * clears the field.
 */
package com.galrero.pbmobile.trade.fingerprint;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 指纹登录-交易密码验证：输入当前交易账户的密码，正确后绑定指纹登录并关闭
 */
public class PbFingerprintPasswordVerityActivity extends PbBaseActivity {

    private EditText passwordEdit;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_fingerprint_password_verity_activity);

        TextView titleView = initPublicHead("验证交易密码");

        passwordEdit = (EditText) findViewById(R.id.pb_fingerprint_verity_password);
        findViewById(R.id.pb_fingerprint_verity_btn).setOnClickListener(v -> verifyPassword());

        // The account label is empty when no user is logged in; verifyPassword looks the user up
        // again at tap time rather than reusing this one.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.pb_fingerprint_verity_account)).setText(user == null ? "" : user.getAccount());

        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColor(findViewById(R.id.pb_fingerprint_verity_layout), "c_4_1");
        theme.setBackgroundColor(findViewById(R.id.pb_fingerprint_verity_head), "c_2_1");
        theme.setTextColor(titleView, "c_1_4");
    }

    private void verifyPassword() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            showMessage("请先登录交易账户");
            return;
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showMessage("请输入交易密码");
            return;
        }
        if (!user.checkPassword(password)) {
            passwordEdit.setText("");
            showMessage("交易密码错误，请重新输入");
            return;
        }
        // The binding is keyed by whichever user is current at this moment.
        PbUiFingerPrintController.getInstance().bindCurrentAccountFingerPrint();
        Toast.makeText(this, "指纹登录开启成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
