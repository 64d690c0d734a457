/*
 * Click handler that closes the traffic screen by finishing its AppTrafficView activity.
 */
package com.norletor.taskmanager;

import android.view.View;

final class TrafficCloseListener implements android.view.View.OnClickListener {

	final AppTrafficView view;

	TrafficCloseListener(AppTrafficView view) {
		this.view = view;
	}

	public final void onClick(View v) {
		view.finish();
	}

}
