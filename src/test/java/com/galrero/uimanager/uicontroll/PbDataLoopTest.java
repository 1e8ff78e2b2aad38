/*
 * Robolectric tests of how PbUIManager routes the platform's data callbacks to pages. An answer or
 * timeout goes to its receiver id when that id is registered, otherwise to the top page, and to
 * the default listener when there is no top handler. Each page built by page() records a message
 * under name + what + "/" + requestNO, and only when reservId is 77, so messages sent by other
 * tests through the shared singletons are ignored. The last test reads the data manager's private
 * market map by reflection to check that status 4 stores each market's info.
 */
package com.galrero.uimanager.uicontroll;

import static com.galrero.pbmobile.PbTestUtils.until;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galrero.uimanager.data.PbHQDataManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class PbDataLoopTest {
	private final Map<String, Bundle> got = new ConcurrentHashMap<>();

	private PbUIListener page(String name) {
		PbUIListener l = new PbUIListener();
		l.regHandler(new Handler(Looper.getMainLooper(), m -> {
			Bundle b = m.getData();
			if (b.getInt("reservId") == 77) {
				got.put(name + m.what + "/" + b.getInt("requestNO"), b);
			}
			return true;
		}));
		return l;
	}

	@Test
	public void eachKindReachesRecverElseTopElseDefault() throws Exception {
		PbUIManager ui = PbUIManager.getInstance();
		PbUIListener top = page("t"), def = ui.getDefaultListner();
		ui.regUIListener(-701, null, page("r"));
		ui.regUIListener(-702, null, top);
		ui.registerTop(-702);
		JSONObject jo = (JSONObject) JSONValue.parse("{\"data\":[]}");
		// Receiver -701 is registered, so both answers go to page r even though -702 is top. The
		// second one, from module 90000 and with a different sixth argument, must arrive without
		// jData.
		ui.notifyDataAllReturn(90002, 77, 0, -701, 1, 0, 0, 1, 11, jo);
		ui.notifyDataAllReturn(90000, 77, 0, -701, 2, 2, 0, 1, 11, jo);
		// A push names no receiver, so it reaches the top page with requestNO 0.
		ui.notifyDataPush(90000, 77, 10, 11, jo);
		// -703 has no listener, so the timeout falls to the top page, and its bundle still carries
		// -703 as recver.
		ui.notifyDataTimeOut(90002, 77, 0, -703, 3, 6021);
		assertTrue(until(() -> got.size() == 4, 3000));
		assertSame(jo, got.get("r1000/1").get("jData"));
		assertFalse(got.get("r1000/2").containsKey("jData"));
		assertSame(jo, got.get("t1002/0").get("jData"));
		assertEquals(-703, got.get("t1003/3").getInt("recver"));
		// With the top page's handler gone, the status message must fall to the default listener,
		// whose handler is swapped for a recording one.
		top.unRegHandler();
		Handler old = def.getHandler();
		def.regHandler(page("d").getHandler());
		ui.notifyModulCurStatus(90005, 77, 20, 11, jo);
		boolean done = until(() -> got.containsKey("d1004/0"), 3000);
		// The old handler is put back before asserting, so a failed wait doesn't leave the shared
		// default listener recording for later tests.
		def.regHandler(old);
		assertTrue(done);
		assertEquals(20, got.get("d1004/0").getInt("status"));
	}

	@Test
	public void quoteDisconnectWithoutBodyStillReachesPage() throws Exception {
		PbUIManager ui = PbUIManager.getInstance();
		ui.regUIListener(-704, null, page("s"));
		ui.registerTop(-704);
		// A status of 1 with a null body must still be delivered to the top page, with status 1 in
		// its bundle.
		ui.notifyModulCurStatus(90000, 77, 1, 0, null);
		assertTrue(until(() -> got.containsKey("s1004/0"), 3000));
		assertEquals(1, got.get("s1004/0").getInt("status"));
	}

	@Test
	public void status4StoresEachMarketsInfo() throws Exception {
		PbHQDataManager dm = PbHQDataManager.getInstance();
		Field f = PbHQDataManager.class.getDeclaredField("marketInfos");
		f.setAccessible(true);
		Map<?, ?> infos = (Map<?, ?>) f.get(dm);
		// Removing both keys first means the wait below can only succeed once this status message
		// has stored them again. The keys are Integers, while Markets lists the ids as strings.
		infos.remove(2011);
		infos.remove(1000);
		// The reserv id is 0, so no page records this message; only the data manager's store is
		// checked.
		PbUIManager.getInstance().notifyModulCurStatus(90000, 0, 4, 9, (JSONObject) JSONValue.parse("{\"Markets\":[\"2011\",\"1000\"]}"));
		assertTrue(until(() -> dm.isMarketInfoExist(1000), 3000));
		assertEquals("大连商品期权", ((JSONObject) infos.get(2011)).getAsString("MarketName"));
		assertEquals("上海证券", ((JSONObject) infos.get(1000)).getAsString("MarketName"));
	}
}
