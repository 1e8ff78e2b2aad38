/*
 * Walks the app from its launcher activity through start-up as a user would, under Robolectric,
 * and prints and snapshots each screen. Each step clicks or grants something, then runs the main
 * looper for a fixed real-time span with PbTestUtils.run, because the modules answer on their own
 * threads; those spans set how long each step may take. After the connection, every activity the
 * app asked to start is built in turn and given up to 15 s to close its loading dialog.
 */
package com.galrero.pbmobile;

import static com.galrero.pbmobile.PbTestUtils.run;
import static com.galrero.pbmobile.PbTestUtils.texts;
import static com.galrero.pbmobile.PbTestUtils.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the manifest's launcher activity under Robolectric on the
 * stand-ins' sample data, drives the main looper, answers each screen as a user would (privacy
 * 同意, permissions 同意, visitor sign-in) and prints every screen it reaches (texts of the
 * visible views and of a showing dialog), with a PNG of each in target/screens.
 * Run: mvn -q test-compile surefire:test -Dtest=PbAppRun -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PbAppRun {
	/**
	 * A relative path, so the PNGs land under the working directory's target folder.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Counts shots so the file names sort in visit order: 01-start.png, 02-privacy.png and so on.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher is read from the manifest's launch intent, so the walk starts at whichever
		// activity the app launches first.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and visible.
		Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
		run(500);
		screen("start", a);
		View confirm = a.findViewById(R.id.layout_confirm);
		if (a.findViewById(R.id.rlayout_privacy).getVisibility() == View.VISIBLE) {
			// Pages through the privacy text until the confirm layout shows, with at most five
			// clicks so a longer text cannot loop forever.
			for (int i = 0; i < 5 && confirm.getVisibility() != View.VISIBLE; i++) {
				a.findViewById(R.id.next_page).performClick();
				run(50);
			}
			screen("privacy", a);
			a.findViewById(R.id.btn_agree).performClick();
			run(300);
		}
		// If no dialog is showing, the permission step is skipped and nothing is granted.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			screen("permissions", a);
			// Granted before the click, so anything the click checks already finds them granted.
			shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
					"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
			d.findViewById(R.id.pb_alertdlg_btn_pos).performClick();
		}
		run(2500);
		ViewGroup certify = a.findViewById(R.id.rlayout_certify);
		// The sign-in page is a WebView held as the first child; with no child this step is
		// skipped.
		if (certify.getVisibility() == View.VISIBLE && certify.getChildCount() > 0) {
			screen("sign-in", a);
			// Calls the page's JavaScript interface "pbE" directly, as the H5 page would on a
			// visitor login.
			WebView web = (WebView) certify.getChildAt(0);
			((PbEngine) shadowOf(web).getJavascriptInterface("pbE")).loginResult("PbKey_H5_Home_Visitor_Login", "1");
		}
		run(3000);
		screen("connected", a);
		Intent next;
		// getNextStartedActivity consumes each recorded intent. Pages started by the pages built
		// here join the same list, and the loop ends when no request is left.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Class<? extends Activity> page = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			a = Robolectric.buildActivity(page, next).setup().get();
			run(1000);
			// a page that loads data shows its loading dialog until the data is there
			until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 15000);
			screen(page.getSimpleName(), a);
		}
	}

	private void screen(String name, Activity a) throws Exception {
		// Prints only the visible text views, in view-tree order.
		System.out.println("SCREEN " + name + " (" + a.getClass().getSimpleName() + "):" + texts(a.getWindow().getDecorView()));
		png(name, a.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog still showing from an earlier step is printed again under this name.
		if (d != null && d.isShowing()) {
			System.out.println("DIALOG " + name + ":" + texts(d.getWindow().getDecorView()));
			png(name + "-dialog", d.getWindow().getDecorView());
		}
	}

	private void png(String name, View root) throws Exception {
		// A view that is not laid out has no size, and Bitmap.createBitmap rejects zero sizes.
		// Such a view is skipped and takes no shot number.
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		screens.mkdirs();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// shot is incremented before formatting, so the first file is numbered 01.
		File f = new File(screens, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  png: " + f);
	}
}
