/*
 * Background job that turns each running process into an AppTask through AppTaskView.getTaskInfo
 * and drops null results. It hands the list to the task handler as message what 1, so the list
 * reaches the view on the handler's thread.
 */
package com.norletor.taskmanager;

import android.app.ActivityManager;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

final class TaskListLoader implements Runnable {

	final AppTaskView view;
	/**
	 * Set in the finally block, so it turns true even when loading throws.
	 */
	boolean finished;

	TaskListLoader(AppTaskView view) {
		this.view = view;
		finished = false;
	}

	public final void run() {
		try {
			List<AppTask> items = new ArrayList<AppTask>();
			items.clear();
			List<ActivityManager.RunningAppProcessInfo> proclist = view.activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo procInfo : proclist) {
				AppTask process = AppTaskView.getTaskInfo(view, procInfo);
				if (process != null)
					items.add(process);
			}
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = items;
			view.taskHandler.sendMessage(msg);
		} finally {
			finished = true;
		}
	}
}
