/*
 * Writes the panel's state, closing flag, velocity and track offsets from gesture callbacks; the
 * panel's slide runnable and dispatchDraw act on what it writes. A touch down while the panel is
 * READY shows the content so it can be dragged into view. Scroll distances build up in scrollX and
 * scrollY from the starting point that setOffset gives, and only the axis that matches the
 * orientation is clamped and applied.
 */
package com.norletor.taskmanager;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns gestures on the panel's handle into panel moves: a tap or a fling starts the slide, a drag
 * moves the panel with the finger between its open and closed places.
 */
final class WatchdogGestureListener implements GestureDetector.OnGestureListener {

	final AppWatchdogPanel panel;
	/**
	 * Running finger offsets since setOffset, not clamped, so dragging past the end and back takes
	 * effect only once the finger returns.
	 */
	private float scrollX, scrollY;

	WatchdogGestureListener(AppWatchdogPanel panel) {
		this.panel = panel;
	}

	/**
	 * Sets where the drag starts, relative to the open place.
	 */
	final void setOffset(int x, int y) {
		scrollX = x;
		scrollY = y;
	}

	/**
	 * Clamps into [-size, 0] for the top or left panel and into [0, size] otherwise: with size
	 * 300, a top panel maps -400 to -300 and 50 to 0.
	 */
	private static float range(float v, int size, boolean negative) {
		return negative ? Math.max(-size, Math.min(0, v)) : Math.max(0, Math.min(size, v));
	}

	public final boolean onDown(MotionEvent e) {
		if (panel.state == PanelState.READY) {
			// Read before the content is made visible; afterwards isOpen() would always report
			// true.
			panel.closing = panel.isOpen();
			panel.content.setVisibility(View.VISIBLE);
		}
		return true;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		panel.state = PanelState.FLYING;
		// Only the velocity along the panel's axis is kept, so a sideways fling on a bottom panel
		// uses velocityY alone.
		panel.velocity = panel.orientation == AppWatchdogPanel.VERTICAL ? velocityY : velocityX;
		panel.post(panel.animationRunnable);
		return true;
	}

	public final void onLongPress(MotionEvent e) {
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		panel.state = PanelState.TRACKING;
		// GestureDetector gives the previous position minus the new one, so subtracting adds the
		// finger's movement: a 10 px move down gives distanceY -10 and raises scrollY by 10.
		scrollX -= distanceX;
		scrollY -= distanceY;
		if (panel.orientation == AppWatchdogPanel.VERTICAL)
			panel.trackY = range(scrollY, panel.contentHeight, panel.position == 0);
		else
			panel.trackX = range(scrollX, panel.contentWidth, panel.position == 2);
		panel.invalidate();
		return true;
	}

	public final void onShowPress(MotionEvent e) {
	}

	public final boolean onSingleTapUp(MotionEvent e) {
		panel.post(panel.animationRunnable);
		return true;
	}
}
