/*
 * Tests, under Robolectric, the screen that lists network traffic per app: fake packages go into
 * the shadow package manager, and their per-uid byte counts come from the Counters shadow of
 * TrafficStats. Each test installs its apps with app(), opens AppTrafficView through the main
 * screen's menu, then checks the rows, a refresh, the back button, the settings tap, or
 * AppUtils.formatSize on its own. The counter map is static and shared, so noCounters empties it
 * before each test, and app() has to run before open() because the screen reads the counters while
 * it loads.
 */
package com.norletor.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTest.Counters.class)
public class TrafficTest {

	/** The phone's per-uid traffic counters: -1 where it has none. */
	@Implements(TrafficStats.class)
	public static class Counters {
		/**
		 * Maps a uid to {rx, tx}. The map and the shadow methods are static because they stand in
		 * for static TrafficStats calls, which have no instance to hold state.
		 */
		static final Map<Integer, long[]> bytes = new HashMap<Integer, long[]>();

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// Index 0 is received bytes; for example, app("com.example.one", 10001, true, 1024,
			// 512) stores {1024, 512}, so this returns 1024 for uid 10001.
			return bytes.containsKey(uid) ? bytes.get(uid)[0] : -1;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return bytes.containsKey(uid) ? bytes.get(uid)[1] : -1;
		}
	}

	@Before
	public void noCounters() {
		// Without this, counters put by one test would still be in the static map in the next
		// test.
		Counters.bytes.clear();
	}

	/**
	 * A negative rx stores no counters at all, and tx is then ignored, so both getters give -1 for
	 * that uid, as the "uncounted" app needs.
	 */
	private static void app(String packageName, int uid, boolean internet, long rx, long tx) {
		// substring(12) drops the 12-character prefix "com.example.", so "com.example.one" passes
		// "one", the name the first test expects at the start of its row.
		PackageInfo info = Phone.install(packageName, packageName.substring(12));
		info.applicationInfo.uid = uid;
		// Apps without this permission must be left out of the list even when they have counters,
		// as the "offline" app checks.
		if (internet)
			info.requestedPermissions = new String[] { "android.permission.INTERNET" };
		// The uid and permissions are set before the package is registered, so the screen's
		// package query sees them.
		shadowOf(Phone.context().getPackageManager()).installPackage(info);
		if (rx >= 0)
			Counters.bytes.put(uid, new long[] { rx, tx });
	}

	/** Opens the traffic screen from the main screen's menu and waits for its list. */
	private static AppTrafficView open() throws Exception {
		new Phone();
		AppTaskView main = Phone.start().get();
		Phone.menu(main, 2);
		// The screen is built from the intent the main screen actually started, and setup() takes
		// it through create, start and resume.
		AppTrafficView view = Robolectric.buildActivity(AppTrafficView.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The list fills asynchronously, so reading the adapter before the indicator is GONE could
		// find it empty.
		Phone.await(() -> view.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
		return view;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTrafficRefreshesAndGoesBack() throws Exception {
		app("com.example.one", 10001, true, 1024, 512);
		AppTrafficView view = open();
		ListAdapter rows = view.getListAdapter();
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, null);
		// 1024 + 512 = 1536 bytes in total, which formatSize renders as "1.5 KB"; the rx and tx
		// lines below use the appSize and appInstall views.
		assertEquals("one (1.5 KB)", text(row, R.id.appName));
		assertEquals("Rx: 1 KB", text(row, R.id.appSize));
		assertEquals("Tx: 512 B", text(row, R.id.appInstall));
		// The warning is outside the list rows, so it is looked up from the window's decor view.
		assertEquals(view.getString(R.string.trafficWarning), text(view.getWindow().getDecorView(), R.id.trafficTipsTxt));

		// Changing the counters after the first load only shows up if the refresh reads them
		// again; the new total is 2048 + 0.
		Counters.bytes.put(10001, new long[] { 2048, 0 });
		view.findViewById(R.id.taskRefreshButton).performClick();
		// The refresh also loads asynchronously, so the test waits for the new total before
		// asserting it.
		Phone.await(() -> ((AppTraffic) rows.getItem(0)).getTotalBytes() == 2048);
		assertEquals(2048, ((AppTraffic) rows.getItem(0)).getTotalBytes());

		view.findViewById(R.id.taskEndAllButton).performClick();
		assertTrue(view.isFinishing());
	}

	@Test
	public void listHoldsInternetAppsWithCountersOncePerUidLargestFirst() throws Exception {
		// Traced, small has 10 + 10 = 20 bytes; big and shared share uid 10002 and make one row of
		// 5000 + 1 = 5001; offline lacks INTERNET and uncounted has -1 counters, so both drop out.
		// Sorting largest first gives uid 10002, then small.
		app("com.example.small", 10001, true, 10, 10);
		app("com.example.big", 10002, true, 5000, 1);
		app("com.example.shared", 10002, true, 5000, 1);
		app("com.example.offline", 10003, false, 9000, 9000);
		app("com.example.uncounted", 10004, true, -1, -1);
		ListAdapter rows = open().getListAdapter();
		assertEquals(2, rows.getCount());
		assertEquals(10002, ((AppTraffic) rows.getItem(0)).getUid());
		assertEquals(5001, ((AppTraffic) rows.getItem(0)).getTotalBytes());
		assertEquals("com.example.small", ((AppTraffic) rows.getItem(1)).getPackageName());
	}

	@Test
	public void tapOpensTheAppsSettings() throws Exception {
		app("com.example.one", 10001, true, 1, 1);
		AppTrafficView view = open();
		// A click on position 0 needs no row view here; the screen should start the system details
		// page for that row's package.
		view.getListView().performItemClick(null, 0, 0);
		Intent settings = shadowOf(view).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.parse("package:com.example.one"), settings.getData());
	}

	@Test
	public void formatSizeUsesUnitsAndZeroForNothing() {
		assertEquals("500 B", AppUtils.formatSize(500));
		assertEquals("1.5 KB", AppUtils.formatSize(1536));
		// The units step by 1024: 2L << 20 is 2 MB, and 3400L << 20 is 3400 MB, or about 3.32 GB,
		// shown to one decimal as "3.3 GB".
		assertEquals("2 MB", AppUtils.formatSize(2L << 20));
		assertEquals("3.3 GB", AppUtils.formatSize(3400L << 20));
		assertEquals("1 TB", AppUtils.formatSize(1L << 40));
		// Zero and negative sizes, such as the -1 of a missing counter, both print as "0" with no
		// unit.
		assertEquals("0", AppUtils.formatSize(0));
		assertEquals("0", AppUtils.formatSize(-5));
	}
}
