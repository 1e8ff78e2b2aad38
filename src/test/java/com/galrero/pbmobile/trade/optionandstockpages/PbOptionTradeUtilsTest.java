/*
 * Checks the static helpers of PbOptionTradeUtils on hand-built JSON rows keyed by numeric field
 * ids, plus one check against live position data after an options login. Rows are written with
 * single quotes, which json-smart's JSONValue.parse accepts.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import static com.galrero.pbmobile.PbTestUtils.until;
import static com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils.*;
import static org.junit.Assert.*;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbOptionTradeUtilsTest {
	private static JSONObject row(String json) {
		return (JSONObject) JSONValue.parse(json);
	}

	@Test
	public void availableQuantityAndSplitHint() {
		// When 137 is present it wins over 135, giving 7 rather than 10; the value -99999999 makes
		// the helper fall back to 135, giving 3.
		assertEquals("7", getChicangKeyongNum(row("{'137':'7','135':'10'}")));
		assertEquals("3", getChicangKeyongNum(row("{'137':'-99999999','135':'3','54':'SHQQ-A','63':'X','112':'0'}")));
		// No split size is stored yet, so there is no hint.
		assertNull(getWTChaiDanHintMsg("5", '0'));
		// With a split size of 2 for type '0', 5 splits as 2+2+1, 4 as 2+2 and 1 as a single
		// order; type '1' gets no hint.
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ_XJ", 2);
		assertEquals("将分成3笔委托,前2笔每笔2张,最后一笔1张", getWTChaiDanHintMsg("5", '0'));
		assertEquals("将分成2笔委托,每笔2张", getWTChaiDanHintMsg("4", '0'));
		assertEquals("将分成1笔委托,每笔1张", getWTChaiDanHintMsg("1", '0'));
		assertNull(getWTChaiDanHintMsg("5", '1'));
	}

	@Test
	public void indexOfArrFindsValuesNotBelowLength() {
		// Returns the index of the value, or -1 when it is absent.
		assertEquals(1, indexOfArr(7, new int[]{1, 7}));
		assertEquals(0, indexOfArr(1, new int[]{1, 7}));
		assertEquals(-1, indexOfArr(2, new int[]{1, 7}));
	}

	@Test
	public void defaultComparatorSortsByCodeThenShortFirstThenCovered() {
		// The expected order sorts by 1001 ascending, then 112 '1' before '0', then 125 '0' before
		// '1', giving c, d, b, a.
		JSONObject a = row("{'1001':'B','112':'0','125':'0'}"), b = row("{'1001':'A','112':'0','125':'1'}"),
				c = row("{'1001':'A','112':'1','125':'0'}"), d = row("{'1001':'A','112':'0','125':'0'}");
		List<JSONObject> l = new ArrayList<>(Arrays.asList(a, b, c, d));
		l.sort(getDefaultComparator());
		assertEquals(Arrays.asList(c, d, b, a), l);
		assertEquals(0, getDefaultComparator().compare(d, row("{'1001':'A','112':'0','125':'0'}"))); // equal both ways
	}

	@Test
	public void stopLossMapKeysMatchPositionKeys() throws Exception {
		// Logs in the options user on freshly reloaded trade data.
		PbQQTradeOrderFragmentTest.login();
		PbTradeData t = PbJYDataManager.getInstance().getCurrentTradeData();
		// Both arrays fill asynchronously, so the test polls for them together.
		PbJYDataManager.getInstance().Request_ZSZY(-1, 0, 0, null);
		assertTrue(until(() -> t.mZSZYArray != null && t.GetHoldStock().get("data") != null, 8000));
		// mapOptionZSZY builds mZSZYMap; only the 10008001 position may have an entry under
		// getOptionMapKey, and the code is the failure message.
		mapOptionZSZY();
		int hits = 0;
		for (Object o : (JSONArray) t.GetHoldStock().get("data")) {
			JSONObject p = (JSONObject) o;
			assertEquals(p.getAsString("63"), "10008001".equals(p.getAsString("63")), t.mZSZYMap.containsKey(getOptionMapKey(p)));
			hits++;
		}
		// There must be exactly two positions, so the loop checks both.
		assertEquals(2, hits);
	}
}
