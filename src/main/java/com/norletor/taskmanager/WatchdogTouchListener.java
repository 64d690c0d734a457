/*
 * Feeds touches on the panel to its gesture detector, shifting coordinates so that a drag starting
 * with the content hidden is measured from the off-screen side. If the detector does not consume
 * the release, the panel's animation runnable is posted to settle the panel.
 */
package com.norletor.taskmanager;

import android.view.MotionEvent;
import android.view.View;

final class WatchdogTouchListener implements View.OnTouchListener {

	final AppWatchdogPanel panel;
	boolean dragging;
	int dx, dy;

	WatchdogTouchListener(AppWatchdogPanel panel) {
		this.panel = panel;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// On a down event, a hidden panel gets a unit direction: -1 for position 0 when vertical
		// or position 2 when horizontal, otherwise 1. A visible panel keeps 0.
		if (action == MotionEvent.ACTION_DOWN) {
			dx = dy = 0;
			if (panel.content.getVisibility() == View.GONE)
				if (panel.orientation == AppWatchdogPanel.VERTICAL)
					dy = (panel.position == 0) ? -1 : 1;
				else
					dx = (panel.position == 2) ? -1 : 1;
			dragging = true;
		} else {
			if (dragging) {
				// scale the unit offset to the content size on the first move
				dx *= panel.contentWidth;
				dy *= panel.contentHeight;
				// The down event itself is never shifted; the scaled offset goes to the gesture
				// listener on the first following event.
				panel.gestureListener.setOffset(dx, dy);
				dragging = false;
				// Negated after being reported, so that event and later ones are shifted back
				// until the next down: height 200 at position 1 reports 200, then moves each event
				// by -200.
				dx = -dx;
				dy = -dy;
			}
			event.offsetLocation(dx, dy);
		}
		if (!panel.gestureDetector.onTouchEvent(event))
			if (action == MotionEvent.ACTION_UP)
				panel.post(panel.animationRunnable);
		// Returning false leaves the event to the view's own touch handling as well.
		return false;
	}

}
