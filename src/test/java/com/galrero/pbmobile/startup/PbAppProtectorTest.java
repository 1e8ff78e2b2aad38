/*
 * Checks the start-up page's warning when an XposedHelpers class can be loaded. A dialog and a
 * toast appear, and the privacy layout stays hidden until the user chooses. Going on shows the
 * privacy layout, and declining finishes the activity.
 */
package com.galrero.pbmobile.startup;

import static com.galrero.pbmobile.PbTestUtils.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Runs in its own JVM whose class path holds target/xposed, where it puts an empty XposedHelpers. */
@RunWith(RobolectricTestRunner.class)
public class PbAppProtectorTest {
	private PbStartupActivity start() {
		// Reset before each start so the second start again takes the first-launch path.
		PbStartupActivity.isStartupActivityFirstLaunched = true;
		PbStartupActivity a = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("检测到您的手机安装了Xposed框架"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("检测到您的手机安装了Xposed框架"));
		assertFalse(a.findViewById(R.id.rlayout_privacy).isShown());
		return a;
	}

	@Test
	public void xposedWarningGoesOnOrExits() throws Exception {
		// Builds an empty public class with the helper's name, so the app's lookup of that class
		// succeeds.
		ClassWriter w = new ClassWriter(0);
		w.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "de/robv/android/xposed/XposedHelpers", null, "java/lang/Object", null);
		File f = new File("target/xposed/de/robv/android/xposed/XposedHelpers.class");
		f.getParentFile().mkdirs();
		// Written before the first start, because the class must be on the class path when the
		// page checks for it.
		Files.write(f.toPath(), w.toByteArray());

		PbStartupActivity a = start();
		// The positive button goes on to the privacy layout on the same activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.pb_alertdlg_btn_pos).performClick();
		assertTrue(a.findViewById(R.id.rlayout_privacy).isShown());
		PbStartupActivity b = start();
		// The negative button exits, so the second activity is finishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.pb_alertdlg_btn_neg).performClick();
		assertTrue(b.isFinishing());
	}
}
