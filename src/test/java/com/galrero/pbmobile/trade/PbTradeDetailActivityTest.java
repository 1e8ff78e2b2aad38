/*
 * Checks the trade login and the trade detail page for options, stocks, futures and
 * foreign-futures accounts under Robolectric. login fills in the login page and clicks it,
 * tradeLogin from PbTestUtils signs in directly, and detail builds PbTradeDetailActivity from a
 * started intent and gives it 500 ms. page returns the visible fragment, which is how the tests
 * tell which sub-page the activity picked. msg reads the showing alert's message and is shared
 * with the fingerprint tests. The current account is held by the PbJYDataManager singleton, so the
 * account logged in last is the current one.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.PbTestUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.*;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PbTradeDetailActivityTest {
	/**
	 * Returns null rather than empty when no dialog is showing, so assertNull can check that none
	 * appeared.
	 */
	public static String msg() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.pb_alertdlg_msg)).getText().toString();
	}

	static Fragment page(PbTradeDetailActivity a) {
		// Takes the first visible fragment in manager order, or null when none is visible.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	static PbTradeDetailActivity detail(Intent i) throws Exception {
		// i may be null, for a page opened with no extras.
		PbTradeDetailActivity a = Robolectric.buildActivity(PbTradeDetailActivity.class, i).setup().get();
		run(500);
		return a;
	}

	private PbTradeLoginActivity login(String account, String pwd) {
		PbTradeLoginActivity a = Robolectric.buildActivity(PbTradeLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.pb_trade_login_account)).setText(account);
		((EditText) a.findViewById(R.id.pb_trade_login_password)).setText(pwd);
		// Both the field checks and the server login start from this click; their errors show as
		// alerts that msg reads.
		a.findViewById(R.id.pb_trade_login_btn).performClick();
		return a;
	}

	@Test
	public void optionsLoginOpensOptionTradePage() throws Exception {
		// Logging in 600001 finishes the login page and starts the detail page, which shows the
		// option order fragment with its tab bar hidden.
		PbTradeLoginActivity l = login("600001", "111111");
		assertTrue(until(l::isFinishing, 5000));
		assertEquals("600001", PbJYDataManager.getInstance().getCurrentUser().getAccount());
		PbTradeDetailActivity a = detail(shadowOf(l).getNextStartedActivity());
		assertTrue(page(a) instanceof PbQQTradeOrderFragment);
		assertEquals("期权交易", ((TextView) a.findViewById(R.id.tv_public_head_middle_name)).getText());
		assertEquals(View.GONE, a.findViewById(R.id.pb_head_navigation_tab_lay).getVisibility());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		// Empty fields are refused at once, but the wrong password is refused by the server reply,
		// so that case is polled.
		login("", "111111");
		assertEquals("请输入资金账号", msg());
		login("600001", "");
		assertEquals("请输入交易密码", msg());
		PbTradeLoginActivity a = login("600001", "123");
		assertTrue(until(() -> "登陆口令非法".equals(msg()), 5000));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void stocksTabsTablesRefreshAndAccountSwitch() throws Exception {
		// 000001 logs in last, so it becomes current, and the switch list shows both accounts.
		tradeLogin("600001", "111111");
		tradeLogin("000001", "111111");
		PbTradeDetailActivity a = detail(null);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.pb_head_navigation_tab3)).getChildAt(0);
		// texts renders each child as " [text]", giving the five stock tabs in order.
		assertEquals(" [买入] [卖出] [委托] [成交] [持仓]", texts(tabs));
		assertTrue(texts(page(a).getView()).contains("[资金余额] [100000"));
		String[] titles = {"当日委托", "当日成交", "持仓"};
		// Tabs 2 to 4 map to titles 0 to 2, and each page's text must begin with its title.
		for (int i = 2; i < 5; i++) {
			tabs.getChildAt(i).performClick();
			run(300);
			assertTrue(texts(page(a).getView()).startsWith(" [" + titles[i - 2] + "]"));
		}
		// After the loop the positions page is the one showing.
		assertTrue(texts(page(a).getView()).contains("[50ETF] [多] [2000] [2000]"));
		View update = a.findViewById(R.id.img_public_head_right_update);
		// The first refresh goes through with no dialog; a second one only 300 ms later falls
		// inside the 5-second gap and is refused.
		update.performClick();
		assertNull(msg());
		run(300);
		update.performClick();
		assertEquals("刷新过于频繁，两次查询需间隔5秒", msg());

		a.findViewById(R.id.img_public_head_right_user).performClick();
		PbTradeAccountSwitchActivity s = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(s.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
		ViewGroup list = s.findViewById(R.id.pb_trade_account_list);
		assertTrue(texts(list).contains("[000001  证券交易  (当前)]"));
		for (int i = 0; i < list.getChildCount(); i++) {
			// Clicking the 600001 row finishes the switcher and makes that account current.
			if (((TextView) list.getChildAt(i)).getText().toString().startsWith("600001")) {
				list.getChildAt(i).performClick();
			}
		}
		assertTrue(s.isFinishing());
		assertEquals("600001", PbJYDataManager.getInstance().getCurrentUser().getAccount());
		Intent back = shadowOf(s).getNextStartedActivity(); // the paused trade page is opened again
		assertTrue(back.getComponent().getClassName().endsWith(".PbTradeDetailActivity"));
		// 600001 is the options account, so the reopened page shows the option order fragment with
		// no tabs.
		a = detail(back);
		assertTrue(page(a) instanceof PbQQTradeOrderFragment);
		assertEquals(View.GONE, a.findViewById(R.id.pb_head_navigation_tab_lay).getVisibility());
	}

	@Test
	public void futuresTabsAndBackClosesSearchLayoutFirst() throws Exception {
		tradeLogin("800001", "111111");
		PbTradeDetailActivity a = detail(null);
		PbNewTradeOrderFragment f = (PbNewTradeOrderFragment) page(a);
		ViewGroup tabs = a.findViewById(R.id.pb_head_navigation_tab2);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(" [下单] [委托] [成交] [持仓] [条件单]", texts(tabs));
		RadioGroup g = (RadioGroup) tabs.getChildAt(0);
		// check takes a view id, so this relies on the tab buttons having ids 0 to 4 in order.
		g.check(1);
		run(300);
		assertTrue(page(a) instanceof PbQHTradeEntrustFragment);
		// The condition-order tab opens a web page activity instead of switching fragments.
		g.check(4);
		assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("PbWebViewWithNativeTitleActivity"));
		g.check(0);
		run(300);
		// Going back to the first tab must show the same fragment instance, not a new one.
		assertSame(f, page(a));
		f.getView().findViewById(R.id.pb_new_trade_search_entry).performClick();
		assertTrue(f.isSearchLayoutShowing());
		// The first back press only closes the search layout; the second finishes the page.
		a.onBackPressed();
		assertFalse(f.isSearchLayoutShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void foreignFuturesRefreshAndPageIdsPickDealsAndPositions() throws Exception {
		tradeLogin("900001", "111111");
		PbTradeDetailActivity o = detail(null);
		assertTrue(page(o) instanceof PbWPTradeOrderFragment);
		View update = o.findViewById(R.id.img_public_head_right_update);
		update.performClick();
		// The refresh starts a spin animation on the button, and the test polls until it clears.
		assertNotNull(update.getAnimation());
		assertTrue(until(() -> update.getAnimation() == null, 5000)); // the re-query's reply stops the spin
		// Each pair is a pageId extra and the wpPage value the activity must take from it.
		int[][] cases = {{PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_CJ, PbTradeDetailActivity.TRADE_WPCJ}, {PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_CC, PbTradeDetailActivity.TRADE_WPCC}};
		for (int[] t : cases) {
			PbTradeDetailActivity a = detail(new Intent().putExtra("pageId", t[0]));
			assertEquals(t[1], (int) ReflectionHelpers.getField(a, "wpPage"));
		}
	}
}
