/*
 * Checks three custom views. The auto-scaling price text shrinks to its box and grows back,
 * MySimpleTextView shrinks and restores its paint size and keeps small resource sizes, and
 * PbAutoBackFrame finishes its activity on an outside click. Views come from real layouts, so
 * their XML attributes are tested too. Sizes are driven by calling layout directly and are read
 * right after.
 */
package com.galrero.pbmobile.customui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Legacy graphics (native has no Linux Arm build): a text measures its length in px at any size.
@RunWith(RobolectricTestRunner.class)
public class PbCustomViewsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void autoScaleFitsTextInWidth() {
		TextView v = LayoutInflater.from(ctx).inflate(R.layout.pb_hq_option_tquote_fragment, null)
				.findViewById(R.id.pb_qq_biaodi_price);
		float big = v.getTextSize();
		String s = "3456.789";
		// The width that holds s exactly at the starting size, padding included; s measures 8 px
		// here.
		int w = v.getPaddingLeft() + v.getPaddingRight() + (int) v.getPaint().measureText(s);
		v.setText(s);
		// At this box, 50 px tall, the expected size is 10 sp converted with the test's display
		// metrics.
		v.layout(0, 0, w, 50);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				ctx.getResources().getDisplayMetrics()), v.getTextSize(), 0.01f);
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		assertEquals(v.getTotalPaddingTop(), v.getTotalPaddingBottom()); // shrunk text centred in its box
		// One pixel wider brings the size back to within 0.5 px of the start.
		v.layout(0, 0, w + 1, 50);
		assertTrue(v.getTextSize() <= big && v.getTextSize() > big - 0.5f);

		PbAutoScaleTextView c = new PbAutoScaleTextView(ctx);
		big = c.getTextSize();
		c.setMinTextSize(7f);
		// "123456" measures 6 px, more than the 5 px box, so the size stops at the 7 px floor set
		// just above.
		c.layout(0, 0, 5, 20);
		c.setText("123456");
		assertEquals(7f, c.getTextSize(), 0.01f);
		// "1234" at 4 px fits the same box, so the size grows back instead of keeping the shrunk
		// value.
		c.setText("1234");
		assertTrue(c.getTextSize() > big - 0.5f);
	}

	@Test
	public void simpleTextShrinksGrowsBackAndTakesResourceSize() {
		MySimpleTextView v = LayoutInflater.from(ctx).inflate(R.layout.pb_hq_option_tquote_call_item, null)
				.findViewById(R.id.pb_qq_item_last);
		float size = ctx.getResources().getDimension(R.dimen.pb_font_3);
		// An 8 px wide box is too narrow for the nine-character text at 9 px; the asserts accept a
		// shrunk paint size in (10, 12] px.
		v.layout(0, 0, 8, 40);
		v.updateText("123456789");
		assertTrue(v.paint.getTextSize() > 10f && v.paint.getTextSize() <= 12f);
		// One character fits again, so the paint returns to the resource size it started with.
		v.updateText("1");
		assertEquals(size, v.paint.getTextSize(), 0.01f);
		v.updateTextSize(R.dimen.pb_option_text_small);
		// The new size resource applies from the next text update, here through the
		// immediate-redraw variant.
		v.updateTextAndInvalidateNow("22");
		assertEquals(ctx.getResources().getDimension(R.dimen.pb_option_text_small), v.paint.getTextSize(), 0.01f);
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void simpleTextKeepsASizeOfTenPxOrLess() {
		MySimpleTextView v = LayoutInflater.from(ctx).inflate(R.layout.pb_hq_option_tquote_call_item, null)
				.findViewById(R.id.pb_qq_item_last);
		v.layout(0, 0, 80, 40);
		v.updateTextSize(R.dimen.pb_option_text_small); // 12sp is 9 px at ldpi
		// "0.0240" measures 6 px in an 80 px box, and the paint must stay at the 9 px resource
		// size.
		v.updateText("0.0240");
		assertEquals(9f, v.paint.getTextSize(), 0.01f);
	}

	@Test
	public void autoBackFrameClickFinishesActivity() {
		Activity a = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class).setup().get();
		// Confirms the layout uses the custom frame, so the clicks below exercise it.
		assertTrue(a.findViewById(R.id.pb_trade_account_switch_outside) instanceof PbAutoBackFrame);
		// A click on the inner layout must not count as an outside click.
		a.findViewById(R.id.pb_trade_account_switch_layout).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.pb_trade_account_switch_outside).performClick();
		assertTrue(a.isFinishing());
	}
}
