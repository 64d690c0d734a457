/*
 * Delivers loaded task lists to AppTaskView on the looper this handler was created on; message
 * what 1 carries the list from TaskListLoader, and other codes are ignored.
 */
package com.norletor.taskmanager;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class TaskHandler extends Handler {

	final AppTaskView view;

	TaskHandler(AppTaskView view) {
		this.view = view;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			view.onTasksLoaded((List) msg.obj);
			break;
		}
	}
}
