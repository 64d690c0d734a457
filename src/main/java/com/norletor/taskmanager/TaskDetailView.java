/*
 * Shows details of one running app process passed in through intent extras, with buttons to end
 * it, switch to it, or toggle whether it is excluded. onCreate reads the extras and looks up the
 * package's info and icon. onResume rebuilds three tables each time from a new ProcStatReader for
 * the pid, the apptask_excluded preferences and the package's source file. Ending goes through
 * RestartHandler, which after a two-second delay restarts the package and closes this screen. The
 * exclusion flag is stored per package name as YES, and a missing key reads as NO.
 */
package com.norletor.taskmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskDetailView extends Activity implements View.OnClickListener {

	/**
	 * Package-private so RestartHandler can name the package it restarts.
	 */
	String packageName;
	private String appLabel;
	/**
	 * Package-private so RestartHandler can call restartPackage on it.
	 */
	ActivityManager activityManager;
	private ApplicationInfo appInfo;
	private int pid;
	/**
	 * Importance code from the caller, mapped to a status label in onResume; it is 0 when the
	 * extra is missing.
	 */
	private int importance;
	private ProcStatReader processStats = null;
	/**
	 * Process start in milliseconds since the epoch: boot time plus the stat starttime field times
	 * 10.
	 */
	private long startTime;
	/**
	 * Either YES or NO, as read from the exclusion preferences.
	 */
	private String ignoreState;

	/**
	 * Created with the activity object, so it binds to the looper of the thread that constructs
	 * it.
	 */
	private Handler handler = new RestartHandler(this);

	/**
	 * Builds text from a millisecond count by taking weeks, days, hours, minutes and seconds in
	 * turn. Each step appends the whole count, skips a unit whose count is zero, and keeps the
	 * remainder. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, each
	 * followed by its resource suffix.
	 */
	private String formatDuration(long duration) {
		int secondsDur = 0;
		int min = 0;
		int hr = 0;
		int day = 0;
		int week = 0;
		String durationTxt = "";

		// This product is done in int arithmetic; 604800000 still fits, but a unit of four weeks
		// or more would not.
		long factor = 1000 * 60 * 60 * 24 * 7;

		if (duration / factor > 0) {
			week = (int) (duration / factor);
			duration = duration - factor * week;
			durationTxt += week + this.getResources().getString(R.string.weekTxt)
					+ " ";
		}
		factor = 1000 * 60 * 60 * 24;
		if (duration / factor > 0) {
			day = (int) (duration / factor);
			duration = duration - factor * day;
			durationTxt += day + this.getResources().getString(R.string.dayTxt)
					+ " ";
		}
		factor = 1000 * 60 * 60;
		if (duration / factor > 0) {
			hr = (int) (duration / factor);
			duration = duration - factor * hr;
			durationTxt += hr + this.getResources().getString(R.string.hourTxt)
					+ " ";
		}
		factor = 1000 * 60;
		if (duration / factor > 0) {
			min = (int) (duration / factor);
			duration = duration - factor * min;
			durationTxt += min + this.getResources().getString(R.string.minuteTxt)
					+ " ";
		}
		factor = 1000;
		if (duration / factor > 0) {
			// The remainder here is under 60000 ms, so the count is already 0 to 59 and the modulo
			// leaves it unchanged.
			secondsDur = (int) ((duration / factor) % 60);
			durationTxt += secondsDur
					+ this.getResources().getString(R.string.secondTxt);
		}
		// Reached when no unit was appended: the duration is under 1000 ms, zero or negative. It
		// then shows fractional seconds in the default locale, so 250 gives 0.250 and -1500 gives
		// -1.500.
		if (durationTxt.equals("")) {
			durationTxt += String.format("%.3f", duration * 1.0 / 1000.0)
					+ this.getResources().getString(R.string.secondTxt);
		}

		return durationTxt;
	}

	private void showToast(String string) {
		Toast.makeText(getBaseContext(), string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tells the three buttons apart by comparing the clicked view with each one looked up by id.
	 */
	@Override
	public void onClick(View v) {
		if (v == findViewById(R.id.taskDetailEndBtn)) {
			// RestartHandler receives message 1 after two seconds, restarts the package and
			// finishes this activity, and the toast shows in the meantime.
			handler.sendEmptyMessageDelayed(1, 2 * 1000);
			String endingTxt = this.getResources().getString(R.string.endingTaskTxt);
			showToast(endingTxt + " " + this.appLabel + "...");
			return;
		} else if (v == findViewById(R.id.taskDetailSwitchBtn)) {
			// Any exception from looking up or starting the launch intent disables the switch
			// button on this screen and shows a failure toast.
			try {
				Intent i = getPackageManager().getLaunchIntentForPackage(
						this.packageName);
				startActivity(i);
			} catch (Exception e) {
				findViewById(R.id.taskDetailSwitchBtn)
				.setEnabled(false);
				showToast(this.getResources().getString(R.string.switchFailTxt));
			}
			return;
		} else if (v == findViewById(R.id.taskDetailIgnoreBtn)) {
			SharedPreferences settings = getSharedPreferences("apptask_excluded",
					MODE_PRIVATE);
			// Any stored value other than NO counts as set. NO or a missing key becomes YES, and
			// YES removes the key so it reads as NO again.
			ignoreState = settings.getString(this.packageName, "NO");

			SharedPreferences.Editor editor = settings.edit();
			if (ignoreState.equals("NO")) {
				editor.putString(this.packageName, "YES");
			} else {
				editor.remove(this.packageName);
			}
			// commit stores the change before returning, so the re-read below sees the new value.
			editor.commit();

			ignoreState = settings.getString(this.packageName, "NO");

			// Finds the status cell by the id 1981 that onResume assigns, then matches its text
			// and colour to the new state.
			TextView tv = (TextView) findViewById(1981);
			if (tv != null) {
				tv.setText(ignoreState);
				if (ignoreState.equals("NO")) {
					tv.setBackgroundColor(this.getResources().getColor(
							R.color.white));
				} else {
					tv.setBackgroundColor(this.getResources().getColor(
							R.color.red));
				}
			}

			Button btn = (Button) findViewById(R.id.taskDetailIgnoreBtn);
			if (ignoreState.equals("NO")) {
				btn.setText(R.string.taskIgnoreTxt);
			} else {
				btn.setText(R.string.taskunIgnoreTxt);
			}
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after the
		// content is set throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taskdetailview);

		ImageView appIcon = (ImageView) findViewById(R.id.taskAppIcon);
		TextView title = (TextView) findViewById(R.id.taskTitleTxt);

		// A failure here shows the default icon and an error title, for example a package that is
		// not installed. Fields set before the failure keep their values, and appInfo may stay
		// null.
		try {
			packageName = getIntent().getStringExtra("com.norletor.asmartuninstaller.pkgName");
			appLabel = getIntent().getStringExtra("com.norletor.asmartuninstaller.appName");
			// Missing extras leave pid and importance at 0.
			pid = getIntent().getIntExtra("com.norletor.asmartuninstaller.pid", 0);
			importance = getIntent().getIntExtra("com.norletor.asmartuninstaller.importance", 0);
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager mPm = getPackageManager();

			appInfo = mPm.getApplicationInfo(packageName, 0);

			// Display icon
			Drawable ico = mPm.getApplicationIcon(packageName);
			appIcon.setImageDrawable(ico);

			title.setText(appLabel);
		} catch (Exception e) {
			e.printStackTrace();
			appIcon.setImageResource(R.drawable.icon);
			title.setText(R.string.taskDetailErrorTxt);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A reader keeps each proc file after its first read, so every resume takes a new one and
		// shows the figures of now.
		processStats = new ProcStatReader(pid);
		// getBootTime returns seconds, or 0 when /proc/stat has no readable btime line;
		// multiplying by 1000 gives milliseconds.
		long bootTime = ProcStatReader.getBootTime() * 1000;
		long startOffset = 0;
		try {
			// starttime counts clock ticks since boot, and each tick is taken as 10 ms, so 12345
			// ticks gives 123450 ms after boot. A missing field makes parseLong throw.
			startOffset = Long.parseLong(processStats.getStatField("starttime")) * 10;
		} catch (Exception e) {
			// start time falls back to the boot time
		}
		startTime = startOffset + bootTime;

		SharedPreferences prefs = getSharedPreferences("apptask_excluded",
				MODE_PRIVATE);
		ignoreState = prefs.getString(this.packageName, "NO");

		Button b1, b2, b3;
		b1 = (Button) findViewById(R.id.taskDetailEndBtn);
		b2 = (Button) findViewById(R.id.taskDetailSwitchBtn);
		b3 = (Button) findViewById(R.id.taskDetailIgnoreBtn);

		if (ignoreState.equals("NO")) {
			b3.setText(R.string.taskIgnoreTxt);
		} else {
			b3.setText(R.string.taskunIgnoreTxt);
		}

		// Setting this activity as the listener again on each resume replaces the previous
		// registration.
		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);

		// Density turns the dp paddings below into pixels; for example, 5 dp at density 2.0 is 10
		// px.
		float scale = this.getResources().getDisplayMetrics().density;

		TableLayout tl = (TableLayout) findViewById(R.id.tdvInfoTable);
		// Each table is cleared first because onResume runs on every return to the screen, and
		// rows would otherwise pile up.
		tl.removeAllViews();
		int themeColor;

		themeColor = this.getResources().getColor(R.color.black);
		// PID
		TableRow tr = new TableRow(this);
		TextView tv1 = new TextView(this);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tv1.setText(R.string.tdvINFO_PID);
		TextView tv2 = new TextView(this);
		tv2.setText("" + pid);

		tv1.setTextColor(themeColor);
		tv2.setTextColor(themeColor);
		tr.addView(tv1);
		tr.addView(tv2);
		tl.addView(tr);

		// package
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvINFO_PNAMETITLE);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tv2 = new TextView(this);
		tv2.setText(packageName);
		tv1.setTextColor(themeColor);
		tv2.setTextColor(themeColor);
		tr.addView(tv1);
		tr.addView(tv2);
		tl.addView(tr, new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvINFO_PSTATUSTITLE);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tv2 = new TextView(this);

		String informStr = null;
		switch (importance) {
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
			informStr = this.getResources().getString(R.string.foregroundTxt);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
			informStr = this.getResources().getString(R.string.visibleTxt);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
			informStr = this.getResources().getString(R.string.serviceTxt);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
			informStr = this.getResources().getString(R.string.backgroundTxt);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
			informStr = this.getResources().getString(R.string.inActiveTxt);
			break;
		// Any code not matched above, including the default 0, shows the visible label.
		default:
			informStr = this.getResources().getString(R.string.visibleTxt);
		}
		tv2.setText(informStr);
		tv1.setTextColor(themeColor);
		tv2.setTextColor(themeColor);
		tr.addView(tv1);
		tr.addView(tv2);
		tl.addView(tr);

		// ignored
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvINFO_PIGNORETITLE);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tv2 = new TextView(this);
		tv2.setText(ignoreState);
		// The id 1981 lets onClick find this cell again and update it after a toggle.
		tv2.setId(1981);
		if (ignoreState.equals("NO")) {
			tv2.setBackgroundColor(this.getResources().getColor(R.color.white));
		} else {
			tv2.setBackgroundColor(this.getResources().getColor(R.color.red));
		}
		tv1.setTextColor(themeColor);
		tv2.setTextColor(themeColor);
		tr.addView(tv1);
		tr.addView(tv2);
		tl.addView(tr);

		// install date
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvINFO_PINSTALLTITLE);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tv2 = new TextView(this);
		// File.lastModified returns 0 for a missing file, which shows as the epoch. So does a
		// package that is not installed, whose appInfo stays null.
		File f = new File(appInfo == null ? "" : appInfo.sourceDir);
		// Both date rows use this pattern and the device's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss MM/dd/yyyy");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(f.lastModified());
		tv2.setText(dateFormat.format(cal.getTime()));
		tv1.setTextColor(themeColor);
		tv2.setTextColor(themeColor);
		tr.addView(tv1);
		tr.addView(tv2);
		tl.addView(tr);

		// bring-up time
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvINFO_PBRINGUPTITLE);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tv2 = new TextView(this);
		cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);
		tv2.setText(dateFormat.format(cal.getTime()));
		tv1.setTextColor(themeColor);
		tv2.setTextColor(themeColor);
		tr.addView(tv1);
		tr.addView(tv2);
		tl.addView(tr);

		// CPU info
		tl = (TableLayout) findViewById(R.id.tdvCPUTable);
		tl.removeAllViews();
		themeColor = this.getResources().getColor(R.color.black);

		// CPU time (utime + stime)
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvCPUTimeTitle);
		tv1.setTextColor(R.color.white);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tv1.setTextColor(themeColor);
		tr.addView(tv1);

		long cpuTime = 0;
		try {
			// utime and stime are clock ticks, and their sum times 10 gives milliseconds, so 300
			// plus 200 ticks gives 5000 ms, shown as 5 seconds. A missing field makes parseLong
			// throw, and the row then shows 0.000 seconds.
			cpuTime = (Long.parseLong(processStats.getStatField("utime")) + Long
					.parseLong(processStats.getStatField("stime"))) * 10;
		} catch (Exception e) {
			cpuTime = 0;
		}
		tv2 = new TextView(this);
		tv2.setText(this.formatDuration(cpuTime));
		tv2.setTextColor(themeColor);
		tv2.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));

		tr.addView(tv2);
		tl.addView(tr);

		// Task time = now - startTime
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvTaskTimeTitle);
		tv1.setTextColor(themeColor);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv1);

		// This is wall time since the process started, or since boot when starttime could not be
		// read.
		long taskTime = System.currentTimeMillis() - startTime;
		tv2 = new TextView(this);
		tv2.setText(this.formatDuration(taskTime));
		tv2.setTextColor(themeColor);
		tv2.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv2);
		tl.addView(tr);

		// CPU percent
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvTaskPercentTitle);
		tv1.setTextColor(themeColor);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv1);

		tv2 = new TextView(this);
		// CPU time as a share of elapsed time: 5000 ms over 20000 ms gives 25.00%. A taskTime of 0
		// gives NaN or Infinity, which format prints as text without throwing.
		double cpuP = (cpuTime * 1.) / (taskTime * 1.) * 100;
		String cpuPercentStr = String.format("%.2f", cpuP);
		String showTxt = cpuPercentStr + "%";
		tv2.setText(showTxt);
		if (cpuP > 50) {
			tv2.setTextColor(this.getResources().getColor(R.color.red));
		} else {
			tv2.setTextColor(themeColor);
		}
		tv2.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv2);
		tl.addView(tr);

		// mem info
		tl = (TableLayout) findViewById(R.id.tdvMemTable);
		tl.removeAllViews();
		themeColor = this.getResources().getColor(R.color.black);

		long rss = 0;
		long shr = 0;
		long allocated = 0;
		try {
			// statm counts pages, and each page is taken as 4096 bytes, so 2500 resident pages
			// give 10240000 bytes. allocated is set only after both reads succeed, so a failed
			// share read leaves it at 0 while rss keeps its value.
			rss = Long.parseLong(processStats.getStatmField("resident")) * 4096;
			shr = Long.parseLong(processStats.getStatmField("share")) * 4096;
			allocated = rss - shr;

		} catch (Exception e) {
			// values read before the failure are kept
		}

		// memory rss
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvMemRssTitle);
		tv1.setTextColor(themeColor);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv1);
		tv2 = new TextView(this);
		tv2.setText(AppUtils.formatSize(rss));
		tv2.setTextColor(themeColor);
		tv2.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv2);
		tl.addView(tr);

		// shared
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvMemShareTitle);
		tv1.setTextColor(themeColor);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv1);
		tv2 = new TextView(this);
		tv2.setText(AppUtils.formatSize(shr));
		tv2.setTextColor(themeColor);
		tv2.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv2);
		tl.addView(tr);

		// allocated
		tr = new TableRow(this);
		tv1 = new TextView(this);
		tv1.setText(R.string.tdvMemAllocatedTitle);
		tv1.setTextColor(themeColor);
		tv1.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv1);
		tv2 = new TextView(this);
		tv2.setText(AppUtils.formatSize(allocated));
		tv2.setTextColor(themeColor);
		tv2.setPadding((int) (5 * scale), (int) (1 * scale),
				(int) (10 * scale), (int) (1 * scale));
		tr.addView(tv2);
		tl.addView(tr);

	}
}
