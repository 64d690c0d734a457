/*
 * Click handler that reloads traffic data by calling AppTrafficView.startLoader again.
 */
package com.norletor.taskmanager;

import android.view.View;

final class TrafficRefreshListener implements android.view.View.OnClickListener {

	final AppTrafficView view;

	TrafficRefreshListener(AppTrafficView view) {
		this.view = view;
	}

	public final void onClick(View v) {
		view.startLoader();
	}

}
