/*
 * Lists running app processes with their memory and CPU figures, lets the user kill them, and
 * shows a summary of the task count and available memory. onResume creates taskList and the
 * TaskAdapter once, then startLoader runs a TaskListLoader on a new thread. Its results come back
 * through onTasksLoaded, which refills that same list, sorts it with TaskCpuComparator and
 * refreshes the adapter. buildTaskInfo turns one RunningAppProcessInfo into an AppTask using
 * PackageManager and ProcStatReader fields. onCreate builds the four-item command grid, picks an
 * ad banner by locale, and starts the update check at most once an hour.
 */
package com.norletor.taskmanager;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppTaskView extends ListActivity {

	/**
	 * Kept as a reusable Runnable. startLoader only runs it again once its finished flag is set,
	 * so a refresh requested while a load is still running is dropped.
	 */
	private TaskListLoader loaderThread = null;
	/**
	 * Created in onResume and handed to TaskAdapter. onTasksLoaded refills this same instance
	 * rather than replacing it, so the adapter keeps seeing current data.
	 */
	private List taskList = null;
	private TaskAdapter taskAdapter = null;
	private TextView summaryView = null;
	private TextView memView = null;
	/**
	 * Exclusion store opened in onResume. A package key holding any value other than the default
	 * "NO" stops killBackgroundTasks from restarting that package.
	 */
	SharedPreferences prefs = null;
	/**
	 * Static, so it is shared by every instance in the process and the first-use toast in
	 * onTasksLoaded appears only once per process.
	 */
	private static int firstUseCount = 1;
	ActivityManager activityManager;
	PackageManager packageManager;
	private MemoryInfo memoryInfo;
	String updateHeadline;
	String updateLink;
	String updateNotes;
	int updateVersion;
	private final int uiVersion = 1;
	private TaskCpuComparator comparator = new TaskCpuComparator();
	int adLoadMode = 8;
	public Handler taskHandler = new TaskHandler(this);
	/**
	 * A Thread can be started only once. onCreate starts it at most once per activity instance,
	 * behind the hourly check.
	 */
	private Thread checkThread = new UpdateChecker(this);
	Runnable updateDialogRunnable = new UpdateDialogRunnable(this);

	/**
	 * Returns null for excluded process names and for processes whose name is not an installed
	 * package (NameNotFoundException), so callers must skip nulls. A parse failure in the time
	 * fields zeroes all four time values but still returns the task.
	 */
	private AppTask buildTaskInfo(RunningAppProcessInfo info) {
		AppTask ati = new AppTask();
		try {
			if (AppUtils.isExcludedPackage(info.processName))
				return null;
			// The process name is used directly as the package name for the lookup.
			PackageInfo pif = this.packageManager.getPackageInfo(
					info.processName, 0);
			ati.setPackageName(pif.applicationInfo.packageName);
			ati.setName(String.valueOf(pif.applicationInfo
					.loadLabel(this.packageManager)));
			ati.setDescription(info.processName);
			ati.setPid(info.pid);
			// onListItemClick sends the importance on as the detail screen's importance extra.
			ati.setImportance(info.importance);
			ProcStatReader reader = new ProcStatReader(ati.getPid());
			String rssStr = reader.getStatField("rss");
			try {
				// rss counts pages and is multiplied by 4096 bytes per page, e.g. rss 2500 gives
				// 10,240,000 bytes. An unparsable value gives 0 rather than dropping the task.
				ati.setMemory(Long.parseLong(rssStr) * 4096);
			} catch (NumberFormatException ne) {
				ne.printStackTrace();
				ati.setMemory(0);
			}
			try {
				// Each tick counts as 10 ms. For example, utime 300 plus stime 200 is 500 ticks,
				// or 5000 ms of CPU time.
				long timeBasic = 10;
				// utime + stime in clock ticks, converted to milliseconds
				long cpuTime = (Long.parseLong(reader.getStatField("utime")) + Long
						.parseLong(reader.getStatField("stime"))) * timeBasic;
				// process start offset after boot, in milliseconds
				long startTime = Long.parseLong(reader
						.getStatField("starttime")) * timeBasic;
				// The boot time is multiplied by 1000, so it is treated as seconds and converted
				// to milliseconds to match the process start offset.
				long bootTime = ProcStatReader.getBootTime() * 1000;
				// system boot time + start offset = process start time
				startTime += bootTime;
				long curTimeInMili = System.currentTimeMillis();
				ati.setBootTime(bootTime);
				ati.setStartTime(startTime);
				ati.setCpuTime(cpuTime);
				// CPU share over the process lifetime. With 5000 ms of CPU time and a start
				// 100,000 ms ago, this gives 5.0.
				ati.setCpuUsage((cpuTime * 1.0)
						/ ((curTimeInMili - startTime) * 1.0) * 100);
			} catch (Exception ee) {
				ati.setBootTime(0);
				ati.setStartTime(0);
				ati.setCpuTime(0);
				ati.setCpuUsage(0);
			}
			return ati;
		} catch (NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Package-level static entry point to the private buildTaskInfo.
	 */
	static AppTask getTaskInfo(AppTaskView view, RunningAppProcessInfo info) {
		return view.buildTaskInfo(info);
	}

	/**
	 * Helper function to display toast messages
	 * 
	 * @param str
	 *            Message to display
	 */
	private void showToast(String str) {
		Toast.makeText(this.getBaseContext(), str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Update the summary line
	 */
	private void updateSummary(boolean isRefreshing) {
		// Passing true shows the loading text instead of the task count. The free-memory line is
		// queried fresh on every call and turns red when the system reports low memory. It needs
		// memoryInfo from onCreate, and a non-null taskList when the argument is false.
		String txt = null;
		if (isRefreshing)
			txt = getResources().getString(R.string.loadingCache);
		else {
			txt = getResources().getString(R.string.taskRunningTxt);
			txt += " " + taskList.size();
		}
		summaryView.setText(txt);
		txt = getResources().getString(R.string.availMem);
		this.activityManager.getMemoryInfo(this.memoryInfo);
		txt += " " + AppUtils.formatSize(memoryInfo.availMem);
		memView.setText(txt);
		if (memoryInfo.lowMemory)
			memView.setTextColor(getResources().getColor(R.color.red));
		else
			memView.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Display the Domob advertisement banner
	 */
	private void showAd() {
		LinearLayout view = (LinearLayout) findViewById(R.id.adLayoutView);
		// Clearing the layout first keeps repeated calls to a single banner.
		view.removeAllViews();
		DomobAdView taskAdView = new DomobAdView(this);
		taskAdView.setBackgroundColor(getResources().getColor(R.color.black));
		taskAdView.a(getResources().getColor(R.color.white));
		cn.domob.android.ads.h.a("YOUR_DOMOB_PUBLISHER_ID");
		LayoutParams layoutParams = new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.addView(taskAdView, layoutParams);
		view.invalidate();
	}

	/**
	 * Load the task list on demand
	 */
	final void startLoader() {
		// There are three cases: no loader yet creates one and starts it; a finished loader is
		// rerun on a fresh Thread; a loader still running leaves things unchanged.
		if (loaderThread != null) {
			if (loaderThread.finished) {
				Thread t = new Thread(loaderThread);
				t.start();
			}
		} else {
			loaderThread = new TaskListLoader(this);
			Thread t = new Thread(loaderThread);
			t.start();
		}
	}

	/**
	 * Open the traffic view
	 */
	static void showTrafficView(AppTaskView view) {
		Intent i = new Intent();
		i.setClass(view.getApplication(), AppTrafficView.class);
		view.startActivity(i);
	}

	/**
	 * Share the app as plain text through a chooser
	 */
	static void shareApp(AppTaskView view) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, view.getString(R.string.shareSubject));
		i.putExtra(Intent.EXTRA_TEXT, view.getString(R.string.shareContent));
		view.startActivity(Intent.createChooser(i,
				view.getString(R.string.shareTitle)));
	}

	/**
	 * Kill the listed tasks that are not in the exclusion list; the task
	 * manager itself is handled last
	 */
	protected final void killBackgroundTasks() {
		String myPackageName = null;
		// The own package is found by its process name and deferred to the end, so every other
		// package is handled before this app restarts itself.
		for (int i = 0; i < taskList.size(); i++) {
			AppTask ati = (AppTask) taskList.get(i);
			// We skip task manager itself for a while in loop
			if (ati.getDescription().equals("com.norletor.taskmanager")) {
				myPackageName = ati.getDescription();
				continue;
			}
			// Check the exclusion list
			String ret = this.prefs.getString(ati.getPackageName(), "NO");
			if (ret.equals("NO")) {
				// Exceptions are swallowed per package so one failure does not stop the rest of
				// the loop.
				try {
					this.activityManager.restartPackage(ati.getDescription());
				} catch (Exception e) {
				}
			}
		}
		// Handle myself
		if (myPackageName != null) {
			String ret = this.prefs.getString(myPackageName, "NO");
			if (ret.equals("NO")) {
				this.activityManager.restartPackage(myPackageName);
			}
		}
		// Reloads the list after the kills. The summary that follows still counts the old list
		// until the loader delivers.
		startLoader();
		updateSummary(false);
	}

	/**
	 * After the task list is loaded by loader thread, call this function to
	 * build the final list for display
	 * 
	 * @param ttList
	 *            List loaded from startLoader()
	 */
	protected final void onTasksLoaded(List ttList) {
		// Clearing first and showing the loading text covers the copy. Resetting the comparator
		// before sorting gives each load the same starting sort state.
		this.taskList.clear();
		updateSummary(true);
		for (int i = 0; i < ttList.size(); i++) {
			this.taskList.add(ttList.get(i));
		}
		this.comparator.reset();
		Collections.sort(this.taskList, this.comparator);
		this.taskAdapter.notifyDataSetChanged();
		updateSummary(false);
		// Hide the loading indicator
		LinearLayout loadingGIFLayout = (LinearLayout) findViewById(R.id.loading_indicator);
		if (loadingGIFLayout != null)
			loadingGIFLayout.setVisibility(View.GONE);
		// Shown on the first completed load in the process; later loads skip it.
		if (firstUseCount > 0) {
			firstUseCount--;
			showToast(getResources().getString(R.string.firstUse));
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.taskview);
		this.summaryView = (TextView) findViewById(R.id.TaskSummaryTxt);
		this.memView = (TextView) findViewById(R.id.TaskMemTxt);
		// Any failure during setup is only logged, which can leave the screen partly built.
		try {
			this.activityManager = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			this.packageManager = this.getPackageManager();
			this.memoryInfo = new MemoryInfo();
			updateSummary(true);
			GridView grdView = (GridView) findViewById(R.id.gridview);
			ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item1 = new HashMap<String, Object>();
			item1.put("ItemImage", R.drawable.refresh);
			item1.put("ItemText",
					getResources().getString(R.string.menuRefresh));
			HashMap<String, Object> item2 = new HashMap<String, Object>();
			item2.put("ItemImage", R.drawable.killall);
			item2.put("ItemText", getResources().getString(R.string.menuKillall));
			HashMap<String, Object> item3 = new HashMap<String, Object>();
			item3.put("ItemImage", R.drawable.traffic);
			item3.put("ItemText",
					getResources().getString(R.string.menuTraffic));
			HashMap<String, Object> item4 = new HashMap<String, Object>();
			item4.put("ItemImage", R.drawable.share);
			item4.put("ItemText", getResources().getString(R.string.menuShare));
			menuItems.add(item1);
			menuItems.add(item2);
			menuItems.add(item3);
			menuItems.add(item4);
			SimpleAdapter menuAdapter = new SimpleAdapter(this, menuItems,
					R.layout.griditem, new String[] { "ItemImage", "ItemText" },
					new int[] { R.id.ItemImage, R.id.ItemText });
			grdView.setAdapter(menuAdapter);
			grdView.setOnItemClickListener(new TaskItemClickListener(this));
			// A Chinese locale gets the Domob banner, and every other locale gets an AdMob AdView.
			// Both cases of the switch call showAd.
			if (getResources().getConfiguration().locale.getLanguage().equals(
					Locale.CHINESE.getLanguage())) {
				switch (adLoadMode) {
				case 8:
					showAd();
					break;
				default:
					showAd();
				}
			} else {
				int sdkVersion;
				AdSize adSize;
				try {
					// Build.VERSION.SDK is a string. If it does not parse, the code assumes
					// CUPCAKE and so picks the smaller AdSize.a.
					sdkVersion = Integer.parseInt(Build.VERSION.SDK);
				} catch (Exception e) {
					sdkVersion = Build.VERSION_CODES.CUPCAKE;
				}
				if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
					adSize = AdSize.d;
				else
					adSize = AdSize.a;
				AdView taskAdView = new AdView(this, adSize,
						"YOUR_ADMOB_PUBLISHER_ID");
				LinearLayout taskLayoutView = (LinearLayout) findViewById(R.id.adLayoutView);
				taskLayoutView.addView(taskAdView);
				taskAdView.a(new AdRequest());
			}
			showToast(getResources().getString(R.string.firstUse));
			// The activity's own preferences, separate from the "apptask_excluded" store held in
			// the field of the same name.
			SharedPreferences prefs = this
					.getPreferences(Context.MODE_PRIVATE);
			// For normal case, check every hour
			if (prefs.getLong("LastSUCheckTime", 0) + 1 * 60 * 60 * 1000 < System
					.currentTimeMillis()) {
				// The timestamp is saved before the thread starts. For example, a check at T
				// blocks any new check until T + 3,600,000 ms, even if the check fails.
				long timestamp = System.currentTimeMillis();
				Editor editor = prefs.edit();
				editor.putLong("LastSUCheckTime", timestamp);
				editor.commit();
				this.checkThread.start();
			}
		} catch (Exception ep) {
			ep.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Guards against positions beyond the list, such as extra rows the adapter may add.
		if (position < this.taskList.size()) {
			Intent i = new Intent();
			i.setClass(getApplication(), TaskDetailView.class);
			i.putExtra("com.norletor.asmartuninstaller.pkgName", ((AppTask) taskList
					.get(position)).getPackageName());
			i.putExtra("com.norletor.asmartuninstaller.appName", ((AppTask) taskList
					.get(position)).getName());
			i.putExtra("com.norletor.asmartuninstaller.pid", ((AppTask) taskList
					.get(position)).getPid());
			i.putExtra("com.norletor.asmartuninstaller.importance",
					((AppTask) taskList.get(position)).getImportance());
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopened on every resume, so exclusion changes made in other screens are picked up.
		this.prefs = getSharedPreferences("apptask_excluded",
				Context.MODE_PRIVATE);
		if (this.taskList == null)
			this.taskList = new ArrayList();
		// Created only once per instance; later resumes reuse the list and adapter and just
		// reload.
		if (this.taskAdapter == null) {
			// Create the row layout handlers
			this.taskAdapter = new TaskAdapter(this, this, taskList);
			setListAdapter(this.taskAdapter);
		}
		startLoader();
		AppWatchdogPanel panel = (AppWatchdogPanel) findViewById(R.id.bottomPanel);
		// The bottom panel is closed on each resume if it was left open.
		if (panel.isOpen())
			panel.close();
	}
}
