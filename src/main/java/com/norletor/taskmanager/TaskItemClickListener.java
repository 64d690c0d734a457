/*
 * Maps clicked positions 0 to 3 on the list it is attached to onto reloading tasks, killing
 * background tasks, opening the traffic view and sharing the app; other positions do nothing.
 */
package com.norletor.taskmanager;

import android.view.View;
import android.widget.AdapterView;

final class TaskItemClickListener implements AdapterView.OnItemClickListener {

	final AppTaskView view;

	TaskItemClickListener(AppTaskView view) {
		this.view = view;
	}

	public final void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		switch (position) {
		case 0:
			view.startLoader();
			break;
		case 1:
			view.killBackgroundTasks();
			break;
		case 2:
			AppTaskView.showTrafficView(view);
			break;
		case 3:
			AppTaskView.shareApp(view);
			break;
		}
	}

}
