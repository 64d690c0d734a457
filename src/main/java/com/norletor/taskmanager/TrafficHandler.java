/*
 * Receives traffic lists from TrafficLoader on this handler's looper and passes message what 1 to
 * AppTrafficView.onTrafficLoaded; other codes are ignored.
 */
package com.norletor.taskmanager;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class TrafficHandler extends Handler {

	final AppTrafficView view;

	TrafficHandler(AppTrafficView view) {
		this.view = view;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			view.onTrafficLoaded((List) msg.obj);
			break;
		}
	}
}
