/*
 * Checks the detail screen that a tap on a main-list row starts: its info, CPU and memory tables,
 * the end, switch and ignore buttons, the error title for a missing package, and the duration and
 * status formatting. open() installs com.example.one with an empty temp file as its apk and runs
 * it as a sleep child. It then starts the main screen, taps the only row, and builds the detail
 * activity from the intent that the tap recorded.
 */
package com.norletor.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

	private static final String ONE = "com.example.one";
	private final Phone phone = new Phone();
	private ActivityController<AppTaskView> main;
	private int pid;

	@After
	public void stop() {
		phone.stop();
	}

	/** Taps the app's row in the main list and starts the screen that the tap asks for. */
	private TaskDetailView open() throws Exception {
		PackageInfo info = Phone.install(ONE, "One");
		// The file's last-modified time is what the info table's row 4 shows, formatted as a date.
		File apk = File.createTempFile("one", ".apk");
		apk.deleteOnExit();
		apk.setLastModified(1500000000000L);
		info.applicationInfo.sourceDir = apk.getPath();
		// Installed again so the package manager holds the sourceDir set above.
		shadowOf(Phone.context().getPackageManager()).installPackage(info);
		pid = phone.run(ONE);
		main = Phone.start();
		// Only com.example.one is running, so row 0 is its row.
		main.get().getListView().performItemClick(null, 0, 0);
		Intent tap = shadowOf(main.get()).getNextStartedActivity();
		// The shadow only records the started intent, so the test builds the activity from it.
		return Robolectric.buildActivity(TaskDetailView.class, tap).setup().get();
	}

	/**
	 * Returns the text of the second child of the given table row.
	 */
	private static String cell(TaskDetailView view, int table, int row) {
		TableRow r = (TableRow) ((TableLayout) view.findViewById(table)).getChildAt(row);
		return ((TextView) r.getChildAt(1)).getText().toString();
	}

	@Test
	public void detailsFillTheThreeTables() throws Exception {
		TaskDetailView view = open();
		ProcStatReader stat = new ProcStatReader(pid);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM/dd/yyyy");
		assertEquals(String.valueOf(pid), cell(view, R.id.tdvInfoTable, 0));
		assertEquals(ONE, cell(view, R.id.tdvInfoTable, 1));
		// "Background" because Phone.run gives every process IMPORTANCE_BACKGROUND, and "NO"
		// because nothing is excluded yet.
		assertEquals("Background", cell(view, R.id.tdvInfoTable, 2));
		assertEquals("NO", cell(view, R.id.tdvInfoTable, 3));
		assertEquals(format.format(new Date(1500000000000L)), cell(view, R.id.tdvInfoTable, 4));
		// Boot seconds times 1000 plus starttime ticks times 10 ms, taking 100 ticks a second:
		// btime 1000 and starttime 250 give 1,002,500 ms.
		long start = ProcStatReader.getBootTime() * 1000 + Long.parseLong(stat.getStatField("starttime")) * 10;
		assertEquals(format.format(new Date(start)), cell(view, R.id.tdvInfoTable, 5));
		// A sleeping child has used no measurable CPU, so the time and percentage are zero; the
		// second row's value is checked only for its s suffix.
		assertEquals(String.format("%.3f", 0.0) + "s", cell(view, R.id.tdvCPUTable, 0));
		assertTrue(cell(view, R.id.tdvCPUTable, 1).endsWith("s"));
		assertEquals(String.format("%.2f", 0.0) + "%", cell(view, R.id.tdvCPUTable, 2));
		// Resident and shared counts are pages of 4096 bytes, and the third row is their
		// difference.
		long rss = Long.parseLong(stat.getStatmField("resident")) * 4096;
		long shared = Long.parseLong(stat.getStatmField("share")) * 4096;
		assertEquals(AppUtils.formatSize(rss), cell(view, R.id.tdvMemTable, 0));
		assertEquals(AppUtils.formatSize(shared), cell(view, R.id.tdvMemTable, 1));
		assertEquals(AppUtils.formatSize(rss - shared), cell(view, R.id.tdvMemTable, 2));
	}

	@Test
	public void endShowsToastThenRestartsThePackageAndCloses() throws Exception {
		TaskDetailView view = open();
		view.findViewById(R.id.taskDetailEndBtn).performClick();
		assertEquals("Ending One...", ShadowToast.getTextOfLatestToast());
		// The toast shows at once, but the kill waits, so nothing has been killed yet; two seconds
		// later it has, and the screen is finishing.
		assertNull(shadowOf(Phone.activityManager()).getBackgroundPackage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ONE, shadowOf(Phone.activityManager()).getBackgroundPackage());
		assertTrue(view.isFinishing());
	}

	@Test
	public void switchStartsTheAppOrDisablesTheButton() throws Exception {
		TaskDetailView view = open();
		Button button = view.findViewById(R.id.taskDetailSwitchBtn);
		button.performClick();
		// With no launcher activity for the package, the first click disables the button and shows
		// the failure toast.
		assertFalse(button.isEnabled());
		assertEquals(view.getString(R.string.switchFailTxt), ShadowToast.getTextOfLatestToast());

		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = ONE;
		launcher.activityInfo.name = ONE + ".Main";
		shadowOf(view.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ONE), launcher);
		// performClick runs the listener even on a disabled button, so this click reaches the
		// launcher entry added above.
		button.performClick();
		assertEquals(new ComponentName(ONE, ONE + ".Main"),
				shadowOf(view).getNextStartedActivity().getComponent());
	}

	@Test
	public void ignoreTogglesTheExclusionThatTheMainListAndKillAllFollow() throws Exception {
		TaskDetailView view = open();
		Button button = view.findViewById(R.id.taskDetailIgnoreBtn);
		// The ignored-state text view is looked up by the numeric id 1981, not by an R id.
		TextView ignored = view.findViewById(1981);
		button.performClick();
		// Ignoring writes "YES" to the same apptask_excluded preferences that MainScreenTest edits
		// directly.
		assertEquals("YES", view.getSharedPreferences("apptask_excluded", Context.MODE_PRIVATE).getString(ONE, null));
		assertEquals("YES", ignored.getText().toString());
		assertEquals(view.getColor(R.color.red), ((ColorDrawable) ignored.getBackground()).getColor());
		assertEquals(view.getString(R.string.taskunIgnoreTxt), button.getText().toString());

		// Resuming the main screen reloads its list, which now shows the excluded icon, and
		// kill-all then kills nothing.
		main.pause().resume();
		View row = main.get().getListAdapter().getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.taskExclude_icon).getVisibility());
		Phone.menu(main.get(), 1);
		assertNull(shadowOf(Phone.activityManager()).getBackgroundPackage());

		button.performClick();
		// Un-ignoring removes the key rather than storing "NO".
		assertFalse(view.getSharedPreferences("apptask_excluded", Context.MODE_PRIVATE).contains(ONE));
		assertEquals("NO", ignored.getText().toString());
		assertEquals(view.getColor(R.color.white), ((ColorDrawable) ignored.getBackground()).getColor());
		assertEquals(view.getString(R.string.taskIgnoreTxt), button.getText().toString());
	}

	@Test
	public void packageNotInstalledShowsTheErrorTitle() {
		// An extra that names a package that is not installed still puts that name in info row 1,
		// under the error title.
		Intent intent = new Intent(Phone.context(), TaskDetailView.class)
				.putExtra("com.norletor.asmartuninstaller.pkgName", "com.example.gone");
		TaskDetailView view = Robolectric.buildActivity(TaskDetailView.class, intent).setup().get();
		assertEquals(view.getString(R.string.taskDetailErrorTxt),
				((TextView) view.findViewById(R.id.taskTitleTxt)).getText().toString());
		assertEquals("com.example.gone", cell(view, R.id.tdvInfoTable, 1));
	}

	@Test
	public void durationsAndStatusesFollowTheirRules() throws Exception {
		TaskDetailView view = open();
		// formatDuration is private, so the test reaches it through reflection.
		Method format = TaskDetailView.class.getDeclaredMethod("formatDuration", long.class);
		format.setAccessible(true);
		long second = 1000, minute = 60 * second, hour = 60 * minute, day = 24 * hour;
		// Nine days become one week and two days; zero units are skipped, as 1d 1m 1s shows.
		assertEquals("1w 2d 3h 4m 5s", format.invoke(view, 7 * day + 2 * day + 3 * hour + 4 * minute + 5 * second));
		assertEquals("1d 1m 1s", format.invoke(view, day + minute + second));
		// Whole units end in a space, and leftover milliseconds are dropped once an hour or more
		// is shown.
		assertEquals("2h ", format.invoke(view, 2 * hour + 999));
		// Under a second the value is shown in seconds with three decimals, in the default
		// locale's number format.
		assertEquals(String.format("%.3f", 0.25) + "s", format.invoke(view, 250L));

		int[] importance = { RunningAppProcessInfo.IMPORTANCE_FOREGROUND, RunningAppProcessInfo.IMPORTANCE_VISIBLE,
				RunningAppProcessInfo.IMPORTANCE_SERVICE, RunningAppProcessInfo.IMPORTANCE_BACKGROUND,
				RunningAppProcessInfo.IMPORTANCE_EMPTY, RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE };
		// IMPORTANCE_PERCEPTIBLE is expected to show as "Visible" too.
		String[] status = { "Foreground", "Visible", "Service", "Background", "Empty", "Visible" };
		for (int i = 0; i < importance.length; i++) {
			// Each importance gets a new activity built from a copy of the detail intent.
			Intent intent = new Intent(view.getIntent()).putExtra("com.norletor.asmartuninstaller.importance", importance[i]);
			TaskDetailView other = Robolectric.buildActivity(TaskDetailView.class, intent).setup().get();
			assertEquals(status[i], cell(other, R.id.tdvInfoTable, 2));
		}
	}
}
