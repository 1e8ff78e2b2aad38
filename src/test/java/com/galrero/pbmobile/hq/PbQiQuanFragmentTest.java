/*
 * Drives the navigator's option quote tabs end to end against the stubbed quote and trade modules.
 * Each test loads quote data and base data, optionally logs a trade user in, then opens the
 * navigator on tab_qq or tab_qhqq. Rows are read through the adapter, and quick orders are made by
 * a long press and a dialog button. Tests wait on toasts, dialog texts or order status with until.
 * Singletons are cleared by reflection, and close destroys the activity so its pages unregister.
 */
package com.galrero.pbmobile.hq;

import static com.galrero.pbmobile.PbTestUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.jyunit.PbJYService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.MySimpleTextView;
import com.galrero.pbmobile.home.PbNavigatorActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PbQiQuanFragmentTest {
	private PbHQService hq;
	private ActivityController<PbNavigatorActivity> ac;
	private Fragment page;

	/** Quote data from the stand-in as at start-up, trade user (or none), then the navigator on the chosen tab. */
	private void open(boolean qhqq, String account) throws Exception {
		PbModuleObject o = new PbModuleObject();
		PbPlatMainController pc = PbPlatMainController.getInstance();
		// Lookup fills o.mModuleObj, and the cast needs the quote module registered under
		// PbModuleHQ.
		pc.queryModule("PbModuleHQ", 0, o);
		hq = (PbHQService) o.mModuleObj;
		// Reloaded for each test, since tests change prices through stubSetLastPrice.
		hq.stubReloadData();
		hq.HQSetLoginInfo("", "");
		hq.HQReConnect(0);
		// Waits up to 5 s for the stub to report a connection before any query.
		assertTrue(until(hq::isConnected, 5000));
		PbHQStartQueryManager qm = PbHQStartQueryManager.getInstance();
		qm.setModule(RuntimeEnvironment.getApplication(), o, 0);
		qm.startQuery();
		// Base data counts as loaded once no option query is left unanswered.
		assertTrue(until(() -> qm.getOptionDataNotResponse() == null, 5000));
		PbModuleObject t = new PbModuleObject();
		pc.queryModule("PbModuleTrade", 0, t);
		((PbJYService) t.mModuleObj).stubReloadData();
		// Clearing the singleton drops the manager an earlier test left behind, along with its
		// logged-in user.
		java.lang.reflect.Field f = PbJYDataManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null); // no trade user logged in
		if (account != null) {
			tradeLogin(account, "111111");
		}
		ac = Robolectric.buildActivity(PbNavigatorActivity.class).setup();
		// Without a click the navigator shows tab_qq; only tab_qhqq needs the tab click.
		if (qhqq) {
			ac.get().findViewById(R.id.tv_nav_tab_qhqq).performClick();
		}
		run(300);
		page = ac.get().getSupportFragmentManager().findFragmentByTag(qhqq ? "tab_qhqq" : "tab_qq");
	}

	@After
	public void close() { // unregisters the pages, so later tests' pushes don't reach them
		if (ac != null) {
			ac.pause().stop().destroy();
		}
	}

	private ListView list(int id) {
		return page.getView().findViewById(id);
	}

	private String cell(int pos, int id) {
		ListView l = list(R.id.pb_qq_first_list);
		// Builds a fresh row view from the adapter rather than reading a visible child, so rows
		// that are off screen or not yet laid out can still be read.
		return ((MySimpleTextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText();
	}

	/** Long press on a row, then a button of the quick order dialog. */
	private void quick(int listId, int pos, Runnable before, int button) {
		ListView l = list(listId);
		// The listener is called directly with a null view; the id passed equals the position.
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
		// Read right after the long press, so the click goes to the quick-order dialog whatever
		// before does.
		Dialog d = ShadowDialog.getLatestDialog();
		// Runs between opening and confirming, so a price change lands after the dialog has taken
		// its price.
		before.run();
		d.findViewById(button).performClick();
	}

	private boolean toast(String text) throws Exception {
		return until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void quickOrderUnfilledIsAutoCancelled() throws Exception {
		// Written before open so the quick-trade AutoCancelTime of 2 is in place when the pages
		// read the config.
		File cfg = new File(PbGlobalData.getInstance().getPbresConfPathWithFileName(PbGlobalData.TRADE_CFG));
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), "[quicktrade]\nAutoCancelTime=2\n".getBytes());
		open(false, "600001");
		// The underlying 510050 row and the first option's last price are checked before any
		// order.
		assertTrue(texts(page.getView()).contains("[50ETF 510050] [2.912]"));
		assertEquals("0.1240", cell(0, R.id.pb_qq_item_last));
		// the stand-in's price rises after the dialog took 0.0120: the buy stays unfilled
		quick(R.id.pb_qq_second_list, 0, () -> hq.stubSetLastPrice(1011, "10008002", 0.02), R.id.pb_alertdlg_btn_pos);
		assertTrue(toast("委托已发送"));
		PbTradeData td = PbJYDataManager.getInstance().getCurrentTradeData();
		// Right after the toast, order 4 has status "1": reported but not filled.
		assertEquals("1", td.GetWTByWtbh("4").getAsString("156"));
		// Within 5 s the auto-cancel must turn it to "4", cancelled.
		assertTrue(until(() -> "4".equals(td.GetWTByWtbh("4").getAsString("156")), 5000));
	}

	@Test
	public void quotePushRefreshesRowAndErrorReplyShowsDialog() throws Exception {
		open(false, "600001");
		// A pushed last price of 60 for contract 10008001 must reach the first row through the
		// data loop.
		hq.stubSetLastPrice(1011, "10008001", 60);
		assertTrue(until(() -> "60.0000".equals(cell(0, R.id.pb_qq_item_last)), 5000));
		// The change is measured against a reference: 60 − 59.8870 puts that reference at 0.1130.
		assertEquals("+59.8870", cell(0, R.id.pb_qq_item_zd));
		// Confirming without a runnable sends the order, and the error reply must show as a dialog
		// with its message.
		quick(R.id.pb_qq_first_list, 0, () -> { }, R.id.pb_alertdlg_btn_pos);
		assertTrue(until(() -> " [委托] [可用资金不足] [确认]".equals(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())), 5000));
	}

	@Test
	public void changeColumnFollowsZDPriceType() throws Exception {
		// Set before open, since the page reads the type when it shows.
		PbGlobalData.getInstance().setZDPriceType("QQ", 0);
		open(false, null);
		// With the sample row's last price of 0.1240, type 0 gives +0.0140, a reference of 0.1100.
		assertEquals("+0.0140", cell(0, R.id.pb_qq_item_zd));
		PbGlobalData.getInstance().setZDPriceType("QQ", 2);
		// A pause and resume is enough for the page to pick up the new type.
		ac.pause().resume();
		// Type 2 gives +0.0060 for the same row, a reference of 0.1180.
		assertEquals("+0.0060", cell(0, R.id.pb_qq_item_zd));
	}

	@Test
	public void reconnectQueriesMissingBaseData() throws Exception {
		open(false, null);
		java.lang.reflect.Field f = PbHQDataManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null); // the option base data is gone
		hq.stubFailNext(5, true); // and its query goes unanswered
		// The restarted query gets no reply, so after resume the page has no base data to show.
		PbHQStartQueryManager.getInstance().startQuery();
		ac.pause().resume();
		assertTrue(texts(page.getView()).contains("[暂无期权数据]"));
		hq.stubDisconnect("-1", ""); // the data loop reconnects
		// Up to 8 s for both the reconnect and a fresh base-data query.
		assertTrue(until(() -> texts(page.getView()).contains("[50ETF 510050]"), 8000));
	}

	@Test
	public void futuresOptionInquiry() throws Exception {
		// true opens tab_qhqq, whose sample row is m2701.
		open(true, "600001");
		assertTrue(texts(page.getView()).contains("[豆粕2701 m2701]"));
		// The dialog's btn2 sends an inquiry instead of an order, as the toast confirms.
		quick(R.id.pb_qq_first_list, 0, () -> { }, R.id.pb_alertdlg_btn2);
		assertTrue(toast("询价请求已发送"));
	}

	@Test
	public void rowTapOpensTradeAndNoUserAsksLogin() throws Exception {
		open(false, null);
		ListView l = list(R.id.pb_qq_first_list);
		// With no trade user, a long press opens the trade login page instead of a quick-order
		// dialog.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		assertEquals("com.galrero.pbmobile.trade.PbTradeLoginActivity",
				shadowOf(ac.get()).getNextStartedActivity().getComponent().getClassName());
		tradeLogin("600001", "111111");
		// After login a tap on row 1 opens the trade detail page with that row's market and
		// contract in the extras.
		l.performItemClick(null, 1, 1);
		Intent i = shadowOf(ac.get()).getNextStartedActivity();
		assertTrue(i.getComponent().getClassName().endsWith(".PbTradeDetailActivity"));
		// MarketID is read as a short; stored as any other type it would read as the default 0.
		assertEquals(1011, i.getShortExtra("MarketID", (short) 0));
		assertEquals("10008003", i.getStringExtra("ContractID"));
	}
}
