/*
 * Helpers the Robolectric tests share. They advance the paused main looper in real time while
 * module threads reply, wait on conditions, gather on-screen texts and log a trade user in. until
 * and tradeLogin are loops over run, so every wait advances both looper time and wall time.
 */
package com.galrero.pbmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.uimanager.data.PbJYDataManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests: drives the main looper while the stand-ins answer on their threads. */
public class PbTestUtils {
	/** Runs the main looper for about ms milliseconds of real time. */
	public static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Each round runs 50 ms of looper time, posted and delayed work included, and the 20
			// ms sleep lets other threads post their replies. Looper time therefore runs ahead:
			// run(100) does at most five rounds, or 250 ms of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until done says so, at most ms milliseconds; returns done's last answer. */
	public static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before each run, so one that is already true returns at once
		// without running the looper.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			run(50);
		}
		// The condition is asked once more after the deadline, so callers assert on the final
		// state.
		return done.getAsBoolean();
	}

	/** The texts of the visible text views under v, each in brackets. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, as a user would see it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing; buttons count because they are TextViews.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Logs a trade account in through the trade module stand-in and waits until it is current. */
	public static void tradeLogin(String account, String password) throws InterruptedException {
		PbJYDataManager.getInstance().login(account, password, 0, 0);
		// The result of until is not used: after 5 s the caller goes on whether or not the login
		// became current.
		until(() -> PbJYDataManager.getInstance().getCurrentUser() != null
				&& account.equals(PbJYDataManager.getInstance().getCurrentUser().getAccount()), 5000);
	}
}
