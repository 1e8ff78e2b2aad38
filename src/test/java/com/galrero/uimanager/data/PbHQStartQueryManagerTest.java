/*
 * Robolectric tests of the start-up query manager against the in-process quote service: connect()
 * logs the service in, then each test arms stubFailNext so that the next request of one function
 * times out, and checks what the manager does about it. The manager, the UI manager and the
 * platform controller are singletons shared by all tests, so a test registers its own listener id
 * and reads only the messages it records. As PbDataLoopTest shows, message 1000 is an answered
 * request and 1003 a timed-out one. The set got collects each as "what functionNO", or as "what
 * obj" for message 996.
 */
package com.galrero.uimanager.data;

import static com.galrero.pbmobile.PbTestUtils.texts;
import static com.galrero.pbmobile.PbTestUtils.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class PbHQStartQueryManagerTest {
	private final Set<String> got = ConcurrentHashMap.newKeySet();
	private final PbModuleObject mo = new PbModuleObject();
	private final PbHQStartQueryManager q = PbHQStartQueryManager.getInstance();

	/**
	 * The module object filled by queryModule holds the service. An empty account passes the
	 * stub's login check. Requests made before the service reports connected return -1, so every
	 * test waits here for up to 3000 ms first.
	 */
	private PbHQService connect() throws Exception {
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mo);
		PbHQService hq = (PbHQService) mo.mModuleObj;
		hq.HQSetLoginInfo("", "");
		hq.HQReConnect(-1);
		assertTrue(until(hq::isConnected, 3000));
		return hq;
	}

	@Test
	public void startQueriesComplete_configTimeoutRetries() throws Exception {
		Activity a = Robolectric.buildActivity(PbBaseActivity.class).setup().get();
		PbHQService hq = connect();
		PbUIListener l = new PbUIListener();
		l.regHandler(new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + (m.what == 996 ? m.obj : m.getData().getInt("functionNO")))));
		// -801 is both the listener id later passed to setModule and the top page, so l sees the
		// manager's messages whether they are addressed to it or fall to the top.
		PbUIManager.getInstance().regUIListener(-801, null, l);
		PbUIManager.getInstance().registerTop(-801);
		q.setModule(a, mo, -801);
		q.maxRetryCount = 2; // the retry budget is kept for the whole process
		q.retryDelayMs = 3000;
		// 0xB60000 is the stub's config-file function, 11927552 in decimal, so its first request
		// times out and only a retry can be answered.
		hq.stubFailNext(0xB60000, true);
		assertTrue(q.startQuery());
		// The all-return signal (996) and the config timeout must both arrive within 3000 ms, so
		// the timed-out request does not hold back the completion signal.
		assertTrue(until(() -> got.contains("996 " + PbHQStartQueryManager.MSG_OBJ_ALL_RETURN) && got.contains("1003 11927552"), 3000));
		// There is no answer to the config file yet, because the retry is still waiting out its
		// 3000 ms delay.
		assertFalse(got.contains("1000 11927552"));
		// The retry, one of the two allowed, gets the stub's normal reply within a further 6000
		// ms.
		assertTrue(until(() -> got.contains("1000 11927552"), 6000));
	}

	@Test
	public void baseDataCheck_timeoutDialog_callbackOnMain_offline() throws Exception {
		Activity a = Robolectric.buildActivity(PbBaseActivity.class).setup().get();
		PbHQService hq = connect();
		// Null until the callback runs; after that, whether it ran on the main looper.
		Boolean[] onMain = {null};
		PbOptionBaseDataCheck c = new PbOptionBaseDataCheck(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
		// Function 5 is the stub's base-data request, so the base-data request made by startQuery
		// times out.
		hq.stubFailNext(5, true);
		q.setModule(a, mo, 0);
		q.startQuery();
		assertTrue(c.checkOptionDataReturn());
		// Advancing the main looper by 12 s must bring up a dialog holding the
		// start_up_query_timeout text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(a.getString(R.string.start_up_query_timeout)));
		// After the timeout, the reconnect check gives false, and its callback must still run
		// later on the main looper, even though the stub answers from its worker thread.
		assertFalse(c.checkOptionDataReturnWhenReconnect());
		assertTrue(until(() -> onMain[0] != null, 5000));
		assertTrue(onMain[0]);
		// With no active network, the same check that gave true before must now give false.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(c.checkOptionDataReturn());
	}

	@Test
	public void baseDataCheck_onePollAtATime_freshLoadingDialogPerActivity() throws Exception {
		Activity a = Robolectric.buildActivity(PbBaseActivity.class).setup().get();
		PbHQService hq = connect();
		int[] calls = {0};
		PbOptionBaseDataCheck c = new PbOptionBaseDataCheck(() -> calls[0]++);
		q.setModule(a, mo, 0);
		hq.stubFailNext(5, true);
		q.startQuery();
		// stubFailNext keeps one flag per function, and request() removes that flag when a request
		// is made. Arming it again therefore covers the next base-data request, the one the first
		// reconnect check makes.
		hq.stubFailNext(5, true);
		assertFalse(c.checkOptionDataReturnWhenReconnect()); // still unanswered: loading on a
		Dialog loading = ShadowDialog.getLatestDialog();
		// The dialog is cancelled so that the next check must build a new dialog rather than reuse
		// this one.
		loading.cancel();
		Activity b = Robolectric.buildActivity(PbBaseActivity.class).setup().get();
		assertFalse(c.checkOptionDataReturnWhenReconnect()); // answered this time
		assertNotSame(loading, ShadowDialog.getLatestDialog());
		// The new dialog's base context must be b, the activity built last, not a.
		assertSame(b, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		assertTrue(until(() -> calls[0] > 0, 5000));
		// Three more seconds of main-looper time must bring no second callback, so the two checks
		// together call back exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, calls[0]);
	}
}
