/*
 * Drives the startup activity under Robolectric through its permission prompt, privacy page,
 * sign-in web view and quote login, and checks where each path ends: the navigator, a dialog, a
 * toast or a killed process. setUp stores the permission and privacy answers so most tests go
 * straight to sign-in. It also resets the first-launch flag so every start runs the full startup
 * path. Every activity is built through build, so tearDown can close it, and waits poll with until
 * rather than sleeping. Tests that clear the shared platform data callback or mark the quote
 * module missing rely on tearDown to undo it.
 */
package com.galrero.pbmobile.startup;

import static com.galrero.pbmobile.PbTestUtils.run;
import static com.galrero.pbmobile.PbTestUtils.texts;
import static com.galrero.pbmobile.PbTestUtils.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbNavigatorActivity;
import com.galrero.pbmobile.settings.PbHqLoginActivity;
import com.galrero.platform.PbDataCallBack;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbStartupActivityTest {
	/**
	 * A process-wide singleton, so its data callback and module-missing flag outlive a test unless
	 * tearDown puts them back.
	 */
	private final PbPlatMainController platform = PbPlatMainController.getInstance();
	private Application app;
	private SharedPreferences cfg;
	private PbDataCallBack callBack;
	/**
	 * Every controller built by this class, kept so tearDown can close them all even when an
	 * assertion fails halfway.
	 */
	private final List<ActivityController<?>> pages = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cfg = app.getSharedPreferences("MySettingConfig", 0);
		// With ShowPermission set to 1 and PrivacyPolicyVersion set to "1", startup skips both
		// screens; tests that want a screen remove the key first.
		cfg.edit().putInt("ShowPermission", 1).putString("PrivacyPolicyVersion", "1").commit();
		PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
		// A static flag, so a value left by an earlier start would carry into the next activity;
		// it is reset before each test and again after.
		PbStartupActivity.isStartupActivityFirstLaunched = true;
		// Saved so tests that call registerDataCallBack(null) can be undone in tearDown.
		callBack = platform.getDataCallBack();
	}

	@After
	public void tearDown() {
		platform.registerDataCallBack(callBack);
		platform.stubSetModuleMissing("PbModuleHQ", false);
		pages.forEach(ActivityController::close);
		PbStartupActivity.isStartupActivityFirstLaunched = true;
	}

	private <T extends Activity> ActivityController<T> build(Class<T> page, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the returned activity is
		// already on screen.
		ActivityController<T> c = Robolectric.buildActivity(page, intent).setup();
		pages.add(c);
		return c;
	}

	private ActivityController<PbStartupActivity> start() throws Exception {
		ActivityController<PbStartupActivity> c = build(PbStartupActivity.class, null);
		run(200);
		return c;
	}

	private void click(int id) {
		// Clicks a button in the newest dialog; this throws NullPointerException if no dialog was
		// made or the dialog lacks that id.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Empty when there is no dialog or it has been dismissed, so contains checks fail instead
		// of throwing.
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	private boolean shows(String text) throws Exception {
		// Polls for up to 5000 ms and returns false on timeout, leaving the caller's assertTrue to
		// report it.
		return until(() -> dialog().contains(text), 5000);
	}

	private WebView signIn(PbStartupActivity a) {
		ViewGroup v = a.findViewById(R.id.rlayout_certify);
		// The sign-in page counts only as the first child of rlayout_certify while that container
		// is visible and has a child; otherwise this returns null.
		return v.getVisibility() == View.VISIBLE && v.getChildCount() > 0 ? (WebView) v.getChildAt(0) : null;
	}

	private boolean signInShown(PbStartupActivity a) throws Exception {
		return until(() -> signIn(a) != null, 5000);
	}

	private void visitor(PbStartupActivity a) throws Exception {
		// Waits for sign-in, then calls loginResult on the object the web view registered as pbE,
		// as the page's script would, reporting a visitor login.
		assertTrue(signInShown(a));
		((PbEngine) shadowOf(signIn(a)).getJavascriptInterface("pbE")).loginResult("PbKey_H5_Home_Visitor_Login", "1");
	}

	private String next() {
		// peek leaves the intent queued, so every poll in toNavigator sees the same one; the
		// result is empty when nothing was started.
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i == null ? "" : i.getComponent().getShortClassName();
	}

	private boolean toNavigator(PbStartupActivity a) throws Exception {
		// The navigator intent alone is not enough; the startup page must also be finishing.
		return until(() -> next().endsWith("PbNavigatorActivity") && a.isFinishing(), 5000);
	}

	private void hqAccount(String account, String password) {
		// Stores the quote account the startup's quote login uses; commit writes at once, before
		// the activity is built.
		app.getSharedPreferences("com.galrero.preference.application", 0).edit()
				.putString("hqaddressaccount", account).putString("hqaddresspassword", password).commit();
	}

	/** Gives the run its own settings file: the bundled one with from replaced by to. */
	private void setting(String name, String from, String to) throws Exception {
		// The text is read from src/main/assets relative to the working directory, so the test
		// must run from the module folder; replace changes every match and leaves the file as is
		// when from is absent.
		File f = new File(app.getFilesDir(), "pbres/" + name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), Files.readString(Paths.get("src/main/assets/" + name)).replace(from, to));
	}

	@Test
	public void startReachesNavigator() throws Exception {
		// Without ShowPermission the first-run prompt returns; its positive button must store 1.
		cfg.edit().remove("ShowPermission").commit();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
		PbStartupActivity a = start().get();
		click(R.id.pb_alertdlg_btn_pos);
		assertEquals(1, cfg.getInt("ShowPermission", 0));
		visitor(a);
		assertTrue(toNavigator(a));
	}

	@Test
	public void privacyAgreePostsConsentRefuseExits() throws Exception {
		String[] posted = new String[1];
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mark", ex -> {
			posted[0] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json");
			// 12 is the exact byte length of {"code":"0"}; the declared length must match what is
			// written.
			ex.sendResponseHeaders(200, 12);
			ex.getResponseBody().write("{\"code\":\"0\"}".getBytes());
			ex.close();
		});
		server.start();
		// Points PrivacyMarkUrl at the local server, so agreeing posts the consent body to /mark,
		// where it lands in posted[0].
		setting("PbMainCfg.ini", "PrivacyMarkUrl=", "PrivacyMarkUrl=http://127.0.0.1:" + server.getAddress().getPort() + "/mark");
		// Sixty copies of the welcome line, each with an escaped newline, make the text long
		// enough that confirm appears only after five next_page taps.
		setting("PbPrivacy.json", "欢迎使用本应用！", "欢迎使用本应用！\\n".repeat(60));
		// With no stored version, startup shows the privacy page.
		cfg.edit().remove("PrivacyPolicyVersion").commit();
		PbStartupActivity a = start().get();
		assertTrue(texts(a.findViewById(R.id.rlayout_privacy)).contains("《隐私政策》"));
		// The first clickable span in the content opens the bundled policy page in the web view
		// activity.
		TextView text = a.findViewById(R.id.ptv_privacy_content);
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals("file:///android_asset/pb_privacy_policy.html", link.getStringExtra("url"));
		assertTrue(link.getComponent().getClassName().endsWith("PbWebViewWithNativeTitleActivity"));
		View confirm = a.findViewById(R.id.layout_confirm);
		// Confirm stays hidden before each of the five taps; run(50) lets each page turn settle.
		for (int i = 0; i < 5; i++) {
			assertFalse(confirm.isShown());
			a.findViewById(R.id.next_page).performClick();
			run(50);
		}
		assertTrue(confirm.isShown());
		a.findViewById(R.id.btn_agree).performClick();
		// Polled because the consent post is asynchronous; the later part shows that a failed post
		// leaves the version empty.
		assertTrue(until(() -> "1".equals(cfg.getString("PrivacyPolicyVersion", "")), 5000));
		// Stopping the server here makes the second start's consent post fail.
		server.stop(0);
		JSONObject json = (JSONObject) JSONValue.parse(posted[0]);
		assertEquals("1", json.getAsString("agreementTextVer"));
		assertEquals("agree", json.getAsString("operation"));
		assertTrue(signInShown(a));

		// Second start: the post has no server, so the failure toast shows and no version is
		// stored.
		cfg.edit().remove("PrivacyPolicyVersion").commit();
		PbStartupActivity.isStartupActivityFirstLaunched = true;
		start().get().findViewById(R.id.btn_agree).performClick();
		assertTrue(until(() -> "隐私政策留痕失败!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("", cfg.getString("PrivacyPolicyVersion", ""));
		PbStartupActivity.isStartupActivityFirstLaunched = true;
		// Third start: refusing finishes the page and kills the process.
		PbStartupActivity b = start().get();
		b.findViewById(R.id.btn_refuse).performClick();
		assertTrue(b.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid())); // the next start is a fresh one
	}

	/** The visitor's quote login is held back, then the quote server drops the connection with errId. */
	private PbStartupActivity serverDrops(String errId) throws Exception {
		PbStartupActivity a = start().get();
		assertTrue(signInShown(a));
		// Clearing the callback is what holds the login reply back; it is put back before the drop
		// so the disconnect reaches the app.
		platform.registerDataCallBack(null);
		visitor(a);
		run(500);
		platform.registerDataCallBack(callBack);
		PbModuleObject hq = new PbModuleObject();
		// queryModule fills mModuleObj with the quote module, which exposes stubDisconnect.
		platform.queryModule("PbModuleHQ", 0, hq);
		((PbHQService) hq.mModuleObj).stubDisconnect(errId, "");
		return a;
	}

	@Test
	public void forcedLogoutClearsQuoteAccount() throws Exception {
		hqAccount("hq001", "123456");
		// A drop with this errId must show the forced-logout dialog, keep it up after 300 ms, and
		// clear the stored quote account.
		serverDrops("-1112");
		assertTrue(shows("您被迫下线"));
		run(300);
		assertTrue(dialog().contains("您被迫下线"));
		// The "?" default tells an empty stored value apart from a removed key; the account must
		// be set to "".
		assertEquals("", app.getSharedPreferences("com.galrero.preference.application", 0).getString("hqaddressaccount", "?"));
	}

	@Test
	public void unknownQuoteAccountAsksAnother() throws Exception {
		// hq404 is refused at startup; the dialog's negative button opens PbHqLoginActivity.
		hqAccount("hq404", "123456");
		ActivityController<PbStartupActivity> c = start();
		visitor(c.get());
		assertTrue(shows("行情登录失败，请重新输入行情账号和密码"));
		click(R.id.pb_alertdlg_btn_neg);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(PbHqLoginActivity.class.getName(), login.getComponent().getClassName());
		// Startup is paused while the login page runs and resumed afterwards, so it can carry on
		// to the navigator.
		c.pause();
		PbHqLoginActivity h = build(PbHqLoginActivity.class, login).get();
		EditText account = h.findViewById(R.id.et_hq_account);
		// An empty account is refused with a toast and the page stays open.
		account.setText("");
		((EditText) h.findViewById(R.id.et_hq_password)).setText("123456");
		h.findViewById(R.id.btn_hq_login).performClick();
		assertEquals("请输入行情账号", ShadowToast.getTextOfLatestToast());
		assertFalse(h.isFinishing());
		account.setText("hq001");
		h.findViewById(R.id.btn_hq_login).performClick();
		assertTrue(h.isFinishing());
		c.resume();
		assertTrue(toNavigator(c.get()));

		// Second half: the same login page is reached from the navigator's mine tab, where a
		// refused account shows a dialog and the page stays until a good account is entered.
		ActivityController<PbNavigatorActivity> n = build(PbNavigatorActivity.class, shadowOf(app).getNextStartedActivity());
		n.get().findViewById(R.id.tv_nav_tab_mine).performClick();
		n.get().findViewById(R.id.tv_nav_hq_account).performClick();
		n.pause();
		h = build(PbHqLoginActivity.class, shadowOf(app).getNextStartedActivity()).get();
		((EditText) h.findViewById(R.id.et_hq_account)).setText("hq404");
		((EditText) h.findViewById(R.id.et_hq_password)).setText("123456");
		h.findViewById(R.id.btn_hq_login).performClick();
		assertTrue(shows("无此用户名"));
		assertFalse(h.isFinishing());
		((EditText) h.findViewById(R.id.et_hq_account)).setText("hq001");
		h.findViewById(R.id.btn_hq_login).performClick();
		assertTrue(until(h::isFinishing, 5000));
		assertEquals("行情登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredQuoteAccountNotice() throws Exception {
		// An expired account shows the notice, and startup neither starts another activity nor
		// finishes.
		hqAccount("hq009", "888888");
		PbStartupActivity a = start().get();
		visitor(a);
		assertTrue(shows("您当前的行情账号已过期"));
		run(300);
		assertEquals("", next());
		assertFalse(a.isFinishing());
	}

	@Test
	public void noNetworkDialogRetries() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Kept so the network can be restored partway through the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		PbStartupActivity a = start().get();
		assertTrue(shows("无可用网络,请检查网络"));
		Dialog first = ShadowDialog.getLatestDialog();
		click(R.id.pb_alertdlg_btn_pos);
		// Retrying with no network must raise a new dialog, not leave the old one up.
		assertTrue(ShadowDialog.getLatestDialog() != first && dialog().contains("无可用网络"));
		shadowOf(cm).setActiveNetworkInfo(network);
		click(R.id.pb_alertdlg_btn_pos);
		assertTrue(signInShown(a));
	}

	@Test
	public void quoteTimeoutThenModuleMissing() throws Exception {
		// StartUpTimeout drops from 20 to 1 so the quote connection times out quickly, and with
		// the callback cleared the login never answers.
		setting("PbMainCfg.ini", "StartUpTimeout=20", "StartUpTimeout=1");
		PbStartupActivity a = start().get();
		assertTrue(signInShown(a));
		platform.registerDataCallBack(null);
		visitor(a);
		assertTrue(shows("连接行情服务器失败！"));
		// Marking the module missing before the retry makes the retry report the component load
		// failure.
		platform.stubSetModuleMissing("PbModuleHQ", true);
		click(R.id.pb_alertdlg_btn_pos);
		assertTrue(dialog().contains("行情组件加载失败！"));
	}

	@Test
	public void quoteServerRefusalShowsAuthError() throws Exception {
		PbStartupActivity a = serverDrops("-1200");
		assertTrue(shows("行情服务器认证失败，请重新登录"));
		click(R.id.pb_alertdlg_btn_pos);
		// After the auth-error dialog is dismissed, sign-in is offered again; the window is
		// measured and laid out at 360 by 640 before the second visitor login.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		visitor(a);
		assertTrue(toNavigator(a));
	}
}
