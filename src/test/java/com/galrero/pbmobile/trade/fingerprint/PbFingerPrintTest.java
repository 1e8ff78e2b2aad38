/*
 * Walks the fingerprint-login flow for a logged-in account: the openup page with its agreement
 * checkbox, the password page that binds the fingerprint, and the manage page that turns it on and
 * off. setUp signs in 600001 and takes Robolectric's shadows of the fingerprint and keyguard
 * services, whose flags decide whether the device can authenticate. ready sets all three flags.
 * Scan results come from calling authenticationSucceeds or authenticationFails on the shadow, and
 * binding is read back through PbUiFingerPrintController.
 */
package com.galrero.pbmobile.trade.fingerprint;

import static com.galrero.pbmobile.PbTestUtils.*;
import static com.galrero.pbmobile.trade.PbTradeDetailActivityTest.msg;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PbFingerPrintTest {
	private ShadowFingerprintManager fp;
	private ShadowKeyguardManager kg;

	@Before
	public void setUp() throws Exception {
		tradeLogin("600001", "111111");
		Context app = RuntimeEnvironment.getApplication();
		fp = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		kg = shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
		// Sets the singleton's UI handler to null so no handler from an earlier test receives
		// results.
		PbFingerPrintManager.getInstance().setUIHandler(null, null);
	}

	private void ready() {
		fp.setIsHardwareDetected(true);
		kg.setIsKeyguardSecure(true);
		// One enrolled fingerprint; with none, the device counts as having nothing enrolled.
		fp.setDefaultFingerprints(1);
	}

	private PbFingerPrintOpenupActivity agreedOpenup() {
		PbFingerPrintOpenupActivity a = Robolectric.buildActivity(PbFingerPrintOpenupActivity.class).setup().get();
		CheckBox cb = a.findViewById(R.id.cb_fingerprint_login_confirm);
		cb.setPressed(true);
		cb.performClick();
		// Checking the box first shows the agreement dialog, and the box counts as checked only
		// after its positive button.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pb_alertdlg_msg)).getText()
				.toString().startsWith("指纹登录服务协议"));
		ShadowDialog.getLatestDialog().findViewById(R.id.pb_alertdlg_btn_pos).performClick();
		assertTrue(cb.isChecked());
		return a;
	}

	private static Activity next(Activity a) throws Exception {
		// run(300) lets the previous page start the password page before its intent is read.
		run(300);
		return Robolectric.buildActivity(PbFingerprintPasswordVerityActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
	}

	private static void enter(Activity v, String pwd) {
		((EditText) v.findViewById(R.id.pb_fingerprint_verity_password)).setText(pwd);
		v.findViewById(R.id.pb_fingerprint_verity_btn).performClick();
	}

	@Test
	public void openupAuthenticatesAndPasswordPageBinds() throws Exception {
		ready();
		PbFingerPrintOpenupActivity u = Robolectric.buildActivity(PbFingerPrintOpenupActivity.class).setup().get();
		u.findViewById(R.id.btn_fingerprint_openup).performClick();
		// Without the agreement checked, the button does nothing, so no dialog exists.
		assertNull(ShadowDialog.getLatestDialog());
		u = agreedOpenup();
		u.findViewById(R.id.btn_fingerprint_openup).performClick();
		// Once agreed, the button asks for a fingerprint; a successful scan starts the password
		// page and finishes openup.
		assertEquals("输入当前手机已有指纹", msg());
		fp.authenticationSucceeds();
		Activity v = next(u);
		assertTrue(u.isFinishing());
		enter(v, "");
		assertEquals("请输入交易密码", msg());
		enter(v, "123");
		assertEquals("交易密码错误，请重新输入", msg());
		// A wrong password leaves nothing bound; the right one binds and finishes the page.
		assertFalse(PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint());
		enter(v, "111111");
		assertTrue(v.isFinishing());
		assertTrue(PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint());
	}

	@Test
	public void devicesThatCannotAuthenticate() throws Exception {
		// finished in onCreate, so the system neither starts nor resumes it
		assertTrue(Robolectric.buildActivity(PbHDFingerPrintManageActivity.class).create().get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的设备没有录入指纹信息"));
		PbFingerPrintOpenupActivity u = agreedOpenup();
		String[] notices = {"您的手机不支持指纹识别", "您的手机设备密码未开启", "您的手机未录入指纹"};
		// Each pass clears one more condition: no hardware, then no secure lock screen, then no
		// enrolled fingerprint, and the message names the first condition that fails.
		for (int i = 0; i < 3; i++) {
			fp.setIsHardwareDetected(i > 0);
			kg.setIsKeyguardSecure(i > 1);
			u.findViewById(R.id.btn_fingerprint_openup).performClick();
			assertEquals(notices[i], msg());
		}
	}

	@Test
	public void manageOpensAndClosesFingerprintLogin() throws Exception {
		ready();
		ActivityController<PbHDFingerPrintManageActivity> c = Robolectric.buildActivity(PbHDFingerPrintManageActivity.class).setup();
		PbHDFingerPrintManageActivity m = c.get();
		TextView status = m.findViewById(R.id.pb_fingerprint_dlzt_content);
		TextView btn = m.findViewById(R.id.pb_fingerprint_btn);
		// Concatenates the account, login type and status fields as texts renders them.
		assertEquals(" [600001] [股票期权交易] [未开启]", texts(m.findViewById(R.id.pb_fingerprint_jyzh_content))
				+ texts(m.findViewById(R.id.pb_fingerprint_dllb_content)) + texts(status));
		// The button stays disabled until the checkbox is checked.
		assertFalse(btn.isEnabled());
		((CheckBox) m.findViewById(R.id.pb_fingerprint_check)).setChecked(true);
		btn.performClick();
		// A failed scan shows the retry message and keeps listening, so the following success
		// still goes on to the password page.
		fp.authenticationFails();
		assertEquals("指纹识别失败，请重试", msg());
		fp.authenticationSucceeds();
		enter(next(m), "111111");
		// Pause and resume make the page reload its status after binding.
		c.pause().resume();
		assertEquals("已启用", status.getText());
		assertEquals("关闭指纹登录", btn.getText());
		btn.performClick();
		assertEquals("将要关闭指纹快捷登陆", msg());
		// Confirming the close dialog unbinds, toasts and resets the status.
		ShadowDialog.getLatestDialog().findViewById(R.id.pb_alertdlg_btn_pos).performClick();
		assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
		assertEquals("未开启", status.getText());
		assertFalse(PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint());
	}
}
