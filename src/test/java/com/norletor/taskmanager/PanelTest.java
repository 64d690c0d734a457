/*
 * Drives the bottom panel with touch events dispatched through the activity's decor view, and
 * advances the main looper's clock between events so the handle's GestureDetector sees real
 * timings. The tests cover a tap that opens and closes the panel, slow drags that stop short of or
 * go past the halfway point, fast drags in either direction, and an open panel closing on resume.
 */
package com.norletor.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	private final Phone phone = new Phone();
	private ActivityController<AppTaskView> controller;
	private AppWatchdogPanel panel;
	private View content;
	private float x, y;
	private long downTime;

	@Before
	public void start() throws Exception {
		controller = Phone.start();
		panel = controller.get().findViewById(R.id.bottomPanel);
		content = controller.get().findViewById(R.id.panelContent);
	}

	@After
	public void stop() {
		phone.stop();
	}

	/** A finger on the panel's handle, in window coordinates, moving by dy every stepMillis. */
	private void drag(int dy, int steps, int stepMillis) {
		int[] at = new int[2];
		View handle = controller.get().findViewById(R.id.panelHandle);
		handle.getLocationInWindow(at);
		// 10 px right of and 5 px below the handle's top-left corner, so the touch lands on the
		// handle.
		x = at[0] + 10;
		y = at[1] + 5;
		// Every event of one gesture shares this down time; only the event time moves forward.
		downTime = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN);
		for (int i = 0; i < steps; i++) {
			// idleFor moves SystemClock forward and runs any messages due, so the moves arrive
			// stepMillis apart.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			y += dy;
			send(MotionEvent.ACTION_MOVE);
		}
		// a finger held still before it lifts has no fling speed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * stepMillis));
		send(MotionEvent.ACTION_MOVE);
		send(MotionEvent.ACTION_UP);
		// One second outlasts the default 750 ms slide, so each drag ends with the panel at rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private void send(int action) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
		// Events from obtain come from a pool and go back to it once dispatched.
		e.recycle();
	}

	@Test
	public void tapOpensAndClosesTheContent() {
		// No steps: a down, a still move 150 ms later, then an up, which the handle takes as a
		// tap.
		drag(0, 0, 50);
		assertTrue(panel.isOpen());
		assertEquals(View.VISIBLE, content.getVisibility());
		drag(0, 0, 50);
		assertEquals(View.GONE, content.getVisibility());
	}

	@Test
	public void dragOpensPastHalfWayAndFlingFollowsItsDirection() {
		int h = panel.contentHeight;
		// Three steps of h/12 move the finger a quarter of the height slowly, short of half, and
		// the panel stays shut; eight steps move it two thirds, and it opens.
		drag(-h / 12, 3, 100);
		assertEquals(View.GONE, content.getVisibility());
		drag(-h / 12, 8, 100);
		assertEquals(View.VISIBLE, content.getVisibility());
		// Three 10 ms steps of h/4 move the finger fast, and the test expects the panel to end up
		// the way the finger went.
		drag(h / 4, 3, 10);
		assertEquals(View.GONE, content.getVisibility());
		drag(-h / 4, 3, 10);
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	@Test
	public void resumeClosesAnOpenPanel() {
		drag(0, 0, 50);
		assertTrue(panel.isOpen());
		// Resuming closes an open panel; the idle lets the slide finish and the state return to
		// READY.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(panel.isOpen());
		assertEquals(PanelState.READY, panel.state);
	}
}
