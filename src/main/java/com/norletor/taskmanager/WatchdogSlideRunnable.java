/*
 * Computes and starts the animation that opens or closes the panel's content, after a fling, after
 * a released drag, or from rest. It derives start and end offsets from the content size and
 * position, settles closing, picks a duration, and resets the tracked offsets.
 */
package com.norletor.taskmanager;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class WatchdogSlideRunnable implements Runnable {

	final AppWatchdogPanel panel;

	WatchdogSlideRunnable(AppWatchdogPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		int xStart, xEnd, yStart, yEnd, duration;

		// Position 0 or 2 with a non-positive velocity, or any other position with a positive one,
		// closes the panel: position 0 with velocity -300 gives true ^ false, so it closes.
		if (panel.state == PanelState.FLYING) {
			// the fling direction decides whether the panel closes
			panel.closing = (panel.position == 0 || panel.position == 2)
					^ panel.velocity > 0.0F;
		}
		if (panel.orientation == AppWatchdogPanel.VERTICAL) {
			// Full travel is the content height, negated for position 0. Opening runs from the
			// off-screen offset to 0, and closing from 0 to it; for example, height 200 at
			// position 1 opens from 200 to 0.
			yEnd = panel.contentHeight;
			if (!panel.closing) {
				if (panel.position == 0) {
					yEnd = -yEnd;
				}
				yStart = yEnd;
				yEnd = 0;
			} else {
				if (panel.position == 0) {
					yEnd = -yEnd;
				}
				yStart = 0;
			}
			// After a drag, the panel settles on whichever end is nearer the finger: opening from
			// 200 to 0 with trackY 150 is nearer 200, so closing flips to true and the panel
			// animates from 150 to 200.
			if (panel.state == PanelState.TRACKING) {
				if (Math.abs(panel.trackY - yStart) < Math.abs(panel.trackY - yEnd)) {
					panel.closing = !panel.closing;
				} else {
					yStart = yEnd;
				}
				yEnd = yStart;
				yStart = (int) panel.trackY;
			} else if (panel.state == PanelState.FLYING) {
				yStart = (int) panel.trackY;
			}
			// A linear fling lasts the distance over the velocity, times 1000, and at least 20:
			// 200 at velocity 1000 gives 200. Otherwise the full duration is scaled by the share
			// of travel left, so 400 with 50 of 200 left gives 100, using integer arithmetic.
			if (panel.state == PanelState.FLYING && panel.linearFlying)
				duration = Math
						.max((int) (Math.abs((yEnd - yStart) / panel.velocity) * 1000.0F),
								20);
			else {
				duration = panel.duration * Math.abs(yEnd - yStart) / panel.contentHeight;
			}
			xStart = 0;
			xEnd = 0;
		} else {
			// The same steps run on the x axis, with position 2 taking the negative side.
			xEnd = panel.contentWidth;
			if (!panel.closing) {
				if (panel.position == 2) {
					xEnd = -xEnd;
				}
				xStart = xEnd;
				xEnd = 0;
			} else {
				if (panel.position == 2) {
					xEnd = -xEnd;
				}
				xStart = 0;
			}
			if (panel.state == PanelState.TRACKING) {
				if (Math.abs(panel.trackX - xStart) < Math.abs(panel.trackX - xEnd)) {
					panel.closing = !panel.closing;
				} else
					xStart = xEnd;
				xEnd = xStart;
				xStart = (int) panel.trackX;
			} else if (panel.state == PanelState.FLYING) {
				xStart = (int) panel.trackX;
			}
			if (panel.state == PanelState.FLYING && panel.linearFlying)
				duration = Math
						.max((int) (Math.abs((xEnd - xStart) / panel.velocity) * 1000.0F),
								20);
			else {
				duration = panel.duration * Math.abs(xEnd - xStart) / panel.contentWidth;
			}
			yStart = 0;
			yEnd = 0;
		}
		// Tracked offsets are consumed once per slide.
		panel.trackX = panel.trackY = 0.0F;
		// Only the proportional branch can reach zero, when no distance is left; the end steps of
		// WatchdogAnimationListener then run here without an animation.
		if (duration == 0) {
			panel.state = PanelState.READY;
			if (panel.closing) {
				panel.content.setVisibility(View.GONE);
			}
			panel.onSlideFinished();
		} else {
			TranslateAnimation anim = new TranslateAnimation(xStart, xEnd,
					yStart, yEnd);
			anim.setDuration(duration);
			anim.setAnimationListener(panel.animationListener);
			// Linear flings keep a constant speed to match their velocity-based duration;
			// otherwise the panel's own interpolator applies, if one is set.
			if (panel.state == PanelState.FLYING && panel.linearFlying) {
				anim.setInterpolator(new LinearInterpolator());
			} else if (panel.interpolator != null) {
				anim.setInterpolator(panel.interpolator);
			}
			panel.startAnimation(anim);
		}
	}

}
