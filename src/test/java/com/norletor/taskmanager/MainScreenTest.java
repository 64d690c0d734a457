/*
 * Checks the main activity against the package and process lists that Phone sets up: which
 * processes become rows and in what order, refresh and kill-all from the grid menu, the traffic
 * and share menu items, and the ad banner for each locale. Each test builds its own Phone, whose
 * constructor points update.url at a closed local port. The @After method ends the sleep children
 * that run() started.
 */
package com.norletor.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdView;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * JUnit creates a new instance for every test, so process lists never carry over between
	 * tests.
	 */
	private final Phone phone = new Phone();

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void listsInstalledNotExcludedProcessesSortedByCpu() throws Exception {
		Phone.install("com.example.one", "One");
		Phone.install("com.example.two", "Two");
		Phone.install("com.android.phone", "Phone");
		int onePid = phone.run("com.example.one");
		phone.run("com.android.phone");
		phone.run(Phone.SELF);
		phone.run("com.example.ghost");
		phone.run("com.example.two");

		AppTaskView view = Phone.start().get();

		ListAdapter rows = view.getListAdapter();
		// Five processes but three rows: the test expects ghost, which has no installed package,
		// and com.android.phone to be left out.
		assertEquals(3, rows.getCount());
		assertEquals(Phone.SELF, ((AppTask) rows.getItem(0)).getPackageName());
		// Only the rows after the first are checked for falling CPU; row 0 must be the app itself
		// whatever its usage.
		for (int i = 1; i < rows.getCount(); i++)
			assertTrue(((AppTask) rows.getItem(i - 1)).getCpuUsage() >= ((AppTask) rows.getItem(i)).getCpuUsage());
		for (int i = 0; i < rows.getCount(); i++) {
			AppTask task = (AppTask) rows.getItem(i);
			if (task.getPid() == onePid) {
				// The rss field counts pages, taken as 4096 bytes: 1500 pages gives 6,144,000. The
				// assertion needs the sleep child's rss to stay the same between the app's read
				// and this one.
				long rss = Long.parseLong(new ProcStatReader(onePid).getStatField("rss")) * 4096;
				assertTrue(rss > 0);
				assertEquals(rss, task.getMemory());
				View row = rows.getView(i, null, null);
				assertEquals("One", ((TextView) row.findViewById(R.id.taskRow_name)).getText().toString());
				assertEquals("MEM: " + AppUtils.formatSize(rss),
						((TextView) row.findViewById(R.id.taskRow_MEM)).getText().toString());
			}
		}
		assertEquals("Running: 3", ((TextView) view.findViewById(R.id.TaskSummaryTxt)).getText().toString());
		// The indicator is hidden once the first load ends.
		assertEquals(View.GONE, view.findViewById(R.id.loading_indicator).getVisibility());
	}

	private static String summary(AppTaskView view) {
		return ((TextView) view.findViewById(R.id.TaskSummaryTxt)).getText().toString();
	}

	@Test
	public void refreshReloadsTheList() throws Exception {
		phone.run(Phone.SELF);
		AppTaskView view = Phone.start().get();
		assertEquals("Running: 1", summary(view));
		Phone.install("com.example.one", "One");
		phone.run("com.example.one");
		// Item 0 reloads in the background, so the summary is polled rather than read at once.
		Phone.menu(view, 0);
		Phone.await(() -> summary(view).equals("Running: 2"));
		assertEquals(2, view.getListAdapter().getCount());
	}

	@Test
	public void killAllSkipsExcludedAppsAndRestartsItselfLast() throws Exception {
		Phone.install("com.example.one", "One");
		Phone.install("com.example.two", "Two");
		phone.run(Phone.SELF);
		phone.run("com.example.one");
		phone.run("com.example.two");
		AppTaskView view = Phone.start().get();

		// With nothing excluded, the last package that the shadow recorded as killed is the app
		// itself.
		Phone.menu(view, 1);
		assertEquals(Phone.SELF, shadowOf(Phone.activityManager()).getBackgroundPackage());

		// Exclusions are keys in the apptask_excluded preferences with the value "YES"; commit
		// writes them before the next menu click reads them.
		view.getSharedPreferences("apptask_excluded", Context.MODE_PRIVATE).edit()
				.putString(Phone.SELF, "YES").putString("com.example.two", "YES").commit();
		Phone.install("com.example.three", "Three");
		phone.run("com.example.three");
		Phone.menu(view, 1);
		// With SELF and two excluded, the last package killed is one.
		assertEquals("com.example.one", shadowOf(Phone.activityManager()).getBackgroundPackage());
		// The shadow keeps its process list when packages are killed, so the reload still counts
		// all four processes.
		Phone.await(() -> summary(view).equals("Running: 4"));
		assertEquals("Running: 4", summary(view));
	}

	@Test
	public void menuOpensTrafficAndSharesTheApp() throws Exception {
		AppTaskView view = Phone.start().get();
		// Item 2 opens the traffic screen and item 3 a chooser that wraps a plain-text
		// ACTION_SEND.
		Phone.menu(view, 2);
		assertEquals(AppTrafficView.class.getName(),
				shadowOf(view).getNextStartedActivity().getComponent().getClassName());

		Phone.menu(view, 3);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(view.getString(R.string.shareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(view.getString(R.string.shareContent), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adBannerIsAdMobOutsideChina() throws Exception {
		// The default locale gives one AdMob AdView; the zh qualifier below gives a DomobAdView
		// instead.
		LinearLayout ads = Phone.start().get().findViewById(R.id.adLayoutView);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	@Config(qualifiers = "zh")
	public void adBannerIsDomobInChinese() throws Exception {
		LinearLayout ads = Phone.start().get().findViewById(R.id.adLayoutView);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof DomobAdView);
	}
}
