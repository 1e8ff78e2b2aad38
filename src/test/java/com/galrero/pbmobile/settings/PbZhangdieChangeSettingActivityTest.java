package com.galrero.pbmobile.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_RadioGroup_three_buttons;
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

	private static Pb_RadioGroup_three_buttons group(Activity a, int id) {
		return (Pb_RadioGroup_three_buttons) a.findViewById(id);
	}

	@Test
	public void pickLeaveReopenRestores() {
		Activity nav = Robolectric.buildActivity(PbNavigatorActivity.class).setup().get();
		nav.findViewById(R.id.tv_nav_tab_mine).performClick();
		TextView entry = nav.findViewById(R.id.tv_nav_zhangdie_setting);
		entry.performClick();
		Activity a = Robolectric.buildActivity(PbZhangdieChangeSettingActivity.class,
				shadowOf(nav).getNextStartedActivity()).setup().get();
		assertEquals(entry.getText(), ((TextView) a.findViewById(R.id.tv_public_head_middle_name)).getText());
		group(a, R.id.pb_rg_zhangdie_qh_setting).getButton(2).performClick();
		group(a, R.id.pb_rg_zhangdie_gp_setting).getButton(2).performClick();
		a.findViewById(R.id.img_public_head_left_back).performClick();
		assertTrue(a.isFinishing());
		a = open();
		assertTrue(group(a, R.id.pb_rg_zhangdie_qh_setting).getButton(2).isChecked());
		assertEquals(2, group(a, R.id.pb_rg_zhangdie_gp_setting).getSelection());
		assertEquals(1, group(a, R.id.pb_rg_zhangdie_wp_setting).getSelection());
		assertEquals(2, PbGlobalData.getInstance().getZDPriceType("QH"));
	}

	@Test
	public void zqMiddleChoiceCannotBePicked() {
		Pb_RadioGroup_three_buttons zq = group(open(), R.id.pb_rg_zhangdie_gp_setting);
		zq.getButton(1).performClick();
		assertFalse(zq.getButton(1).isChecked());
		assertTrue(zq.getButton(0).isChecked());
		assertEquals(0, zq.getSelection());
		assertEquals(0, PbGlobalData.getInstance().getZDPriceType("ZQ"));
	}
}
