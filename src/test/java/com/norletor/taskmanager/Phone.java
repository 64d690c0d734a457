/*
 * Plays the device's side for Robolectric tests. install registers a labelled package with an icon
 * in the shadow PackageManager, and run adds a process to a list that is pushed whole into the
 * shadow ActivityManager each time. Processes other than the app are real sleep children, so /proc
 * has entries for their pids; stop() must be called to end them. start launches whichever activity
 * the launch intent names and waits for loading to end, while await polls a condition and drains
 * the main looper between tries.
 */
package com.norletor.taskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone's part for tests: installed packages and running processes with real pids, and the
 * app started as the manifest starts it.
 */
final class Phone {

	static final String SELF = "com.norletor.taskmanager";
	/**
	 * Every process reported so far; setProcesses replaces the shadow's whole list, so this one
	 * must stay cumulative.
	 */
	final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
	private final List<Process> children = new ArrayList<Process>();

	Phone() {
		// No test reaches for the update server the code names: a closed port on this machine.
		System.setProperty("update.url", "http://127.0.0.1:9/" + SELF);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityManager activityManager() {
		return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
	}

	static PackageInfo install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context().getPackageManager()).installPackage(info);
		// Each package also gets a blue icon, so icon lookups for the installed packages find one.
		shadowOf(context().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
		return info;
	}

	/** Reports a running process with a real pid: this JVM's for the app itself, a child's else. */
	int run(String processName) throws IOException {
		int pid = (int) ProcessHandle.current().pid();
		if (!processName.equals(SELF)) {
			// A child that stop() never destroys lives up to 60 seconds; this needs a sleep
			// program on the path.
			Process child = new ProcessBuilder("sleep", "60").start();
			children.add(child);
			pid = (int) child.pid();
		}
		RunningAppProcessInfo info = new RunningAppProcessInfo(processName, pid, null);
		// All processes added here are background; LaunchApp reports its own as foreground.
		info.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		processes.add(info);
		shadowOf(activityManager()).setProcesses(processes);
		return pid;
	}

	void stop() {
		// destroy asks each child to end and does not wait for it.
		for (Process child : children)
			child.destroy();
	}

	@SuppressWarnings("unchecked")
	static ActivityController<AppTaskView> start() throws Exception {
		// The activity class comes from the manifest's launcher entry, so a missing launcher entry
		// fails here with a NullPointerException.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(SELF);
		Class<AppTaskView> start = (Class<AppTaskView>) Class.forName(launch.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible.
		ActivityController<AppTaskView> controller = Robolectric.buildActivity(start, launch).setup();
		View loading = controller.get().findViewById(R.id.loading_indicator);
		await(() -> loading.getVisibility() == View.GONE);
		return controller;
	}

	static void menu(AppTaskView view, int item) {
		((GridView) view.findViewById(R.id.gridview)).performItemClick(null, item, item);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 tries of a 10 ms sleep and a looper drain, at least five seconds in all. A
		// timeout returns silently, so callers assert afterwards; the sleep gives background
		// threads time, and idle runs what they posted.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
