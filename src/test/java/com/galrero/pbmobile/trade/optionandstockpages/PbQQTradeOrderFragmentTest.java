/*
 * Drives the option order fragment inside PbTradeDetailActivity against the quote and trade
 * modules: placing, filling and cancelling orders, the sub-page lists, the trend view and refresh
 * handling. open connects the quote module, waits for the option list, logs in, sets the current
 * contract and builds the activity, then keeps the PbQQTradeOrderFragment it finds. The sub-pages
 * share fl_qq_order_sub_page, and only the visible child counts, so page, list and rows always
 * read the selected tab. reset reloads the quote data a test may have changed.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import static com.galrero.pbmobile.PbTestUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.jyunit.PbJYService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeWeiTuoFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.*;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PbQQTradeOrderFragmentTest {
	private PbQQTradeOrderFragment f;
	private ActivityController<PbTradeDetailActivity> ac;

	/**
	 * queryModule fills mModuleObj; the quote module is also handed to PbHQStartQueryManager
	 * before it is returned.
	 */
	static Object module(String name) {
		PbModuleObject o = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(name, 0, o);
		if (name.endsWith("HQ")) PbHQStartQueryManager.getInstance().setModule(RuntimeEnvironment.getApplication(), o, 90000);
		return o.mModuleObj;
	}

	/** Options user 600001 on the stand-in's fresh data. */
	static void login() throws Exception {
		((PbJYService) module("PbModuleTrade")).stubReloadData();
		tradeLogin("600001", "111111");
	}

	private void open(String code) throws Exception {
		PbHQService hq = (PbHQService) module("PbModuleHQ");
		// Reconnects only when needed; the result of until is ignored here, so a failed connection
		// shows up in later waits.
		if (!hq.isConnected()) hq.HQReConnect(0);
		until(hq::isConnected, 8000);
		PbHQStartQueryManager.getInstance().startQuery();
		// Waits until the option list is loaded before logging in and opening the page.
		until(() -> !PbHQDataManager.getInstance().getHQData_QQ().getOptionList().isEmpty(), 8000);
		login();
		// The contract is made current before the activity is built, so the page opens on it.
		PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo((short) 1011, code));
		ac = Robolectric.buildActivity(PbTradeDetailActivity.class).setup();
		PbTradeDetailActivity a = ac.get();
		// The fragment is picked out by type; f stays null if none is found.
		for (Object o : a.getSupportFragmentManager().getFragments()) {
			if (o instanceof PbQQTradeOrderFragment) f = (PbQQTradeOrderFragment) o;
		}
		run(1000);
	}

	@After
	public void reset() {
		((PbHQService) module("PbModuleHQ")).stubReloadData();
	}

	private View view(int id) {
		return f.getView().findViewById(id);
	}

	/** The sub-page on show. */
	private ViewGroup page() {
		ViewGroup pages = (ViewGroup) view(R.id.fl_qq_order_sub_page);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return (ViewGroup) pages.getChildAt(i);
		}
		return null;
	}

	private ListView list() {
		ListView l = page().findViewById(R.id.lv_option_list);
		// The order and position pages use lv_option_list, and the cancel page uses lv_qq_kc_list.
		return l != null ? l : page().findViewById(R.id.lv_qq_kc_list);
	}

	private String rows() {
		ListView l = list();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Builds each row from the adapter with no recycled view and ends it with '|', so a
			// row's end can be matched.
			sb.append(texts(l.getAdapter().getView(i, null, l))).append('|');
		}
		return sb.toString();
	}

	/** The title the trend page draws. */
	private String trendTitle() {
		// The trend view is the first child of the page's first child; the result is "" until it
		// has a laid-out size.
		View v = ((ViewGroup) page().getChildAt(0)).getChildAt(0);
		if (!(v instanceof PbTrendLineView) || v.getWidth() == 0) return "";
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		// Robolectric's shadow canvas records drawText calls, and the first one is the title.
		return shadowOf(c).getDrawnTextEvent(0).text;
	}

	/** The sub-page fragment of class c. */
	private <T> T sub(Class<T> c) {
		for (Object o : f.getChildFragmentManager().getFragments()) {
			if (c.isInstance(o)) return c.cast(o);
		}
		return null;
	}

	private void buyOpen(String price, String qty) {
		((EditText) view(R.id.et_qq_order_price)).setText(price);
		((EditText) view(R.id.et_qq_order_qty)).setText(qty);
		view(R.id.btn_qq_order_buy_open).performClick();
	}

	private static void await(BooleanSupplier done) throws Exception {
		assertTrue(until(done, 8000));
	}

	@Test
	public void buyOpenAtLastPriceFillsIntoPositionsWithPL() throws Exception {
		open("10008003");
		buyOpen("0.0240", "2");
		// Buying 2 at 0.0240 fills, giving a row with quantity, available quantity, cost and a P/L
		// of 0.00.
		await(() -> rows().contains("[50ETF购12月2900] [2] [2] [0.0240] [0.00]"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("委托编号"));
		((PbHQService) module("PbModuleHQ")).stubSetLastPrice(1011, "10008003", 0.03);
		await(() -> rows().contains("[50ETF购12月2900] [2] [2] [0.0240] [+120.00]"));
	}

	@Test
	public void orderBelowPriceStaysThenCancelled() throws Exception {
		open("10008001");
		// At 0.0010 the order does not fill and stays pending.
		buyOpen("0.0010", "3");
		view(R.id.rb_qq_order_wt).performClick();
		String pending = " [50ETF购12月2800] [买] [开仓] [0.0010] [3] [0] [已报] [撤单]";
		await(() -> rows().contains(pending));
		// Scans back from the last row to the last matching pending row; the await above ensures
		// one exists.
		int i = rows().split("\\|").length;
		while (!rows().split("\\|")[--i].equals(pending)) ;
		list().getAdapter().getView(i, null, list()).findViewById(R.id.btn_option_cancel).performClick();
		await(() -> rows().contains("[50ETF购12月2800] [买] [开仓] [0.0010] [3] [0] [已撤]|"));
		((PbHQService) module("PbModuleHQ")).stubFailNext(10, true);
		f.selfUpdate();
		await(() -> ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送数据超时"));
	}

	@Test
	public void cancelableHintFollowsRowCount() throws Exception {
		open("10008001");
		// Waits for the day's orders to load before opening the cancel tab.
		await(() -> PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data") != null);
		view(R.id.rb_qq_order_kc).performClick();
		await(() -> page().findViewById(R.id.tv_qq_kc_all) != null);
		View page = page();
		// The cancel list for this contract is empty and shows the no-data hint; the all button
		// lists every contract.
		assertEquals(0, list().getAdapter().getCount());
		assertTrue(texts(page).contains("暂无数据"));
		// the order is on another contract
		page.findViewById(R.id.tv_qq_kc_all).performClick();
		await(() -> rows().contains("[50ETF购12月2900] [买] [开仓] [0.0200] [2] [0] [已报] [撤单]"));
		assertFalse(texts(page).contains("暂无数据"));
	}

	@Test
	public void trendOfOptionThenUnderlying() throws Exception {
		open("10008001");
		view(R.id.rb_qq_order_zs).performClick();
		// The title starts with the option name and ends with the underlying and its price, and
		// both trend arrays must be filled.
		await(() -> trendTitle().endsWith("  50ETF 2.912"));
		assertTrue(trendTitle().startsWith("50ETF购12月2800 "));
		assertFalse(PbGlobalData.getInstance().getTrendDataArray().isEmpty());
		assertFalse(PbGlobalData.getInstance().getTrendStockDataArray().isEmpty());
	}

	@Test
	public void positionsRefreshStopsSpinWhicheverReplyComesFirst() throws Exception {
		open("10008001");
		view(R.id.rb_qq_order_cc).performClick();
		run(300);
		View update = f.getActivity().findViewById(R.id.img_public_head_right_update);
		update.performClick();
		assertNotNull(update.getAnimation());
		PbQQTradeChiCangFragment cc = sub(PbQQTradeChiCangFragment.class);
		// The request ids are read by reflection, so the replies below match what the fragment
		// sent.
		java.lang.reflect.Field hold = cc.getClass().getDeclaredField("holdRequestId"), money = cc.getClass().getDeclaredField("moneyRequestId");
		hold.setAccessible(true);
		money.setAccessible(true);
		cc.onDataAllReturn(PbJYDataManager.MODULE_ID, hold.getInt(cc), PbJYDataManager.FUNC_HOLDSTOCK, 0, 0, null); // the holdings answer before the money
		cc.onDataAllReturn(PbJYDataManager.MODULE_ID, money.getInt(cc), PbJYDataManager.FUNC_MONEY, 0, 0, null);
		// The spin must stop even though the holdings reply came before the money reply.
		assertNull(update.getAnimation());
	}

	@Test
	public void ordersHintHidesOnReplyAndThemeSwitchKeepsRows() throws Exception {
		open("10008001");
		await(() -> PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data") != null);
		// Removing data leaves the orders unknown, so the page shows the no-data hint.
		PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().remove("data"); // no orders known yet
		view(R.id.rb_qq_order_wt).performClick();
		await(() -> texts(page()).contains("暂无数据"));
		String order = "[50ETF购12月2900] [买] [开仓] [0.0200] [2] [0] [已报] [撤单]";
		// The hint must hide once the reply fills the list.
		sub(PbQQTradeWeiTuoFragment.class).selfUpdate(); // the orders come back in the 6020 reply
		await(() -> rows().contains(order));
		assertFalse(texts(page()).contains("暂无数据"));
		// Switching theme and then resuming must rebuild the page without losing the order row.
		PbPreferenceEngine.getInstance().saveString("MySettingConfig", "ThemeId", "Theme_Black");
		ac.pause().resume();
		PbPreferenceEngine.getInstance().saveString("MySettingConfig", "ThemeId", "Theme_White");
		assertTrue(rows().contains(order));
	}
}
