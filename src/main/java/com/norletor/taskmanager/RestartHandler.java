/*
 * Handles delayed messages for a task detail screen. Code 1 restarts the screen's package through
 * its activity manager and then finishes the screen, and every other code is ignored.
 */
package com.norletor.taskmanager;

import android.os.Handler;
import android.os.Message;

final class RestartHandler extends Handler {
	
	final TaskDetailView activity;


	RestartHandler(TaskDetailView detailView) {
		super();
		activity = detailView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			return;
		case 1:
			activity.activityManager.restartPackage(activity.packageName);
			activity.finish();
			return;
		}
	}
}
