/*
 * Checks the 涨跌 setting page, which has radio groups qh, gp and wp, each holding the same three
 * button ids. A choice is saved to PbGlobalData as soon as it is picked and is restored when the
 * page is built again. The gp group's middle choice cannot be picked.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbNavigatorActivity;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbZhangdieChangeSettingActivityTest {
	private static Activity open() {
		return Robolectric.buildActivity(PbZhangdieChangeSettingActivity.class).setup().get();
	}

	/**
	 * The same three ids appear in every group, so each lookup has to start from the group view.
	 */
	private static final int[] BUTTONS = {R.id.pb_rg3_button0, R.id.pb_rg3_button1, R.id.pb_rg3_button2};

	private static RadioButton button(Activity a, int group, int i) {
		return a.findViewById(group).findViewById(BUTTONS[i]);
	}

	private static int selection(Activity a, int group) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (button(a, group, i).isChecked()) return i;
		}
		// -1 when no button in the group is checked.
		return -1;
	}

	@Test
	public void pickLeaveReopenRestores() {
		// Enters through the navigator's mine tab, so the test can check that the entry's label
		// becomes the page title.
		Activity nav = Robolectric.buildActivity(PbNavigatorActivity.class).setup().get();
		nav.findViewById(R.id.tv_nav_tab_mine).performClick();
		TextView entry = nav.findViewById(R.id.tv_nav_zhangdie_setting);
		entry.performClick();
		Activity a = Robolectric.buildActivity(PbZhangdieChangeSettingActivity.class,
				shadowOf(nav).getNextStartedActivity()).setup().get();
		assertEquals(entry.getText(), ((TextView) a.findViewById(R.id.tv_public_head_middle_name)).getText());
		button(a, R.id.pb_rg_zhangdie_qh_setting, 2).performClick();
		button(a, R.id.pb_rg_zhangdie_gp_setting, 2).performClick();
		// Back finishes the page; the choices must already be saved, since reopening builds a new
		// activity.
		a.findViewById(R.id.img_public_head_left_back).performClick();
		assertTrue(a.isFinishing());
		a = open();
		assertTrue(button(a, R.id.pb_rg_zhangdie_qh_setting, 2).isChecked());
		// gp keeps the saved 2, while the untouched wp group shows 1.
		assertEquals(2, selection(a, R.id.pb_rg_zhangdie_gp_setting));
		assertEquals(1, selection(a, R.id.pb_rg_zhangdie_wp_setting));
		// The qh choice is stored as type 2 under the key QH.
		assertEquals(2, PbGlobalData.getInstance().getZDPriceType("QH"));
	}

	@Test
	public void zqMiddleChoiceCannotBePicked() {
		Activity a = open();
		int zq = R.id.pb_rg_zhangdie_gp_setting;
		// Clicking the middle gp button is refused: the group stays on 0, and so does the stored
		// type under the key ZQ.
		button(a, zq, 1).performClick();
		assertFalse(button(a, zq, 1).isChecked());
		assertTrue(button(a, zq, 0).isChecked());
		assertEquals(0, selection(a, zq));
		assertEquals(0, PbGlobalData.getInstance().getZDPriceType("ZQ"));
	}
}
