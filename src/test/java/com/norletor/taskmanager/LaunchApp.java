/*
 * Gives the shadow ActivityManager one foreground process (this JVM's pid under the app's package
 * name) and the host's MemAvailable figure. It then starts the launcher activity through Phone and
 * prints the summary text, the memory text and each list row. Finally it polls for roughly five
 * seconds for any dialog and prints that dialog's message.
 */
package com.norletor.taskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Starts the app in its host, Robolectric, and prints what its main screen shows. Not a test: run
 * it with mvn -q test -Dtest=LaunchApp. It plays the phone's part only, reporting this JVM as the
 * app's running process and the machine's available memory. It prints the update dialog's message
 * when the update server offers a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	/**
	 * An update.url passed as a -D option is kept; the local default is set only when none is
	 * given.
	 */
	@Test
	public void launch() throws Exception {
		// The update check asks the stand-in update server on this machine (README).
		if (System.getProperty("update.url") == null)
			System.setProperty("update.url", "http://127.0.0.1:8099/com.norletor.taskmanager");
		Context context = RuntimeEnvironment.getApplication();
		int pid = (int) ProcessHandle.current().pid();
		// The app's own pid then matches the pid of the one listed process.
		ShadowProcess.setPid(pid);
		RunningAppProcessInfo info = new RunningAppProcessInfo(context.getPackageName(), pid, null);
		info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ShadowActivityManager phone = shadowOf((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		phone.setProcesses(Collections.singletonList(info));
		MemoryInfo memory = new MemoryInfo();
		// MemAvailable is given in kB: "MemAvailable: 8000000 kB" loses every non-digit to become
		// 8000000, times 1024 bytes. Without that line availMem stays 0.
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo")))
			if (line.startsWith("MemAvailable:"))
				memory.availMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
		phone.setMemoryInfo(memory);

		// Phone.start returns only after the loading indicator is gone, so the list is already
		// filled.
		AppTaskView activity = Phone.start().get();
		View screen = activity.getWindow().getDecorView();
		System.out.println(text(screen, R.id.TaskSummaryTxt));
		System.out.println(text(screen, R.id.TaskMemTxt));
		ListAdapter rows = activity.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// With a null convertView and parent, each call inflates a fresh row.
			View row = rows.getView(i, null, null);
			System.out.println(text(row, R.id.taskRow_name) + " | " + text(row, R.id.taskRow_CPU)
					+ " | " + text(row, R.id.taskRow_MEM));
		}
		// await returns silently on timeout, hence the second check before printing.
		Phone.await(() -> ShadowDialog.getLatestDialog() != null);
		if (ShadowDialog.getLatestDialog() != null)
			System.out.println("Update: " + text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
					R.id.dialogMessage));
	}

	private static CharSequence text(View view, int id) {
		// Throws NullPointerException if the id is missing and ClassCastException if the view is
		// not a TextView.
		return ((TextView) view.findViewById(id)).getText();
	}
}
