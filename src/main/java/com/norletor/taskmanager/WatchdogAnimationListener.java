/*
 * Tracks the panel's slide animation: state becomes ANIMATING at the start and READY at the end,
 * and at the end a closing panel's content is hidden before onSlideFinished runs.
 * WatchdogSlideRunnable repeats these end steps itself when it skips the animation.
 */
package com.norletor.taskmanager;

import android.view.View;
import android.view.animation.Animation;

final class WatchdogAnimationListener implements Animation.AnimationListener {

	final AppWatchdogPanel panel;

	WatchdogAnimationListener(AppWatchdogPanel panel) {
		this.panel = panel;
	}

	public final void onAnimationEnd(Animation animation) {
		panel.state = PanelState.READY;
		if (panel.closing) {
			panel.content.setVisibility(View.GONE);
		}
		panel.onSlideFinished();
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		panel.state = PanelState.ANIMATING;
	}

}
