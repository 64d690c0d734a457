/*
 * Holds the state that its touch listener, gesture listener, slide runnable and animation listener
 * all share, which is why the fields are package-visible. The constructor reads the XML attributes
 * and picks the layout orientation from the position. onFinishInflate finds the content and hooks
 * only the handle for touches. onMeasure keeps the content's size current, and dispatchDraw shifts
 * every child by trackX and trackY while a drag or fling is in progress. close() marks the move as
 * a close and queues the slide runnable on the UI thread.
 */
package com.norletor.taskmanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A panel that slides its content open and closed from one edge when its handle is tapped, dragged
 * or flung. Position (0 top, 1 bottom, 2 left, 3 right), animation duration, linear flying, handle
 * id and content id come from XML through AttrIds.appWatchdogPanel.
 */
public class AppWatchdogPanel extends LinearLayout {

	/**
	 * Starts READY; onDown only resets closing and shows the content while the state is READY.
	 */
	PanelState state = PanelState.READY;
	/**
	 * Set from isOpen() by onDown on a fresh touch and forced to true by close().
	 */
	boolean closing;
	View content;
	private final int handleId;
	private final int contentId;
	/**
	 * VERTICAL for positions 0 and 1 and HORIZONTAL for 2 and 3; the gesture listener reads it to
	 * pick the drag axis.
	 */
	int orientation;
	int position;
	int contentWidth;
	int contentHeight;
	int duration;
	boolean linearFlying;
	Interpolator interpolator;
	/**
	 * The fling speed along the panel's axis only, stored by onFling.
	 */
	float velocity;
	/**
	 * Drawing offsets; the gesture listener clamps them to the range between zero and the
	 * content's size, on the side that the position gives.
	 */
	float trackX;
	float trackY;
	final WatchdogGestureListener gestureListener = new WatchdogGestureListener(this);
	final GestureDetector gestureDetector;
	final Runnable animationRunnable = new WatchdogSlideRunnable(this);
	final WatchdogAnimationListener animationListener = new WatchdogAnimationListener(this);

	public AppWatchdogPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.appWatchdogPanel);
		// The indexes 0 to 4 are places in the AttrIds.appWatchdogPanel array; the defaults are
		// the bottom position and a 750 ms slide.
		position = a.getInt(0, 1);
		duration = a.getInt(1, 750);
		linearFlying = a.getBoolean(2, false);
		handleId = a.getResourceId(3, 0);
		contentId = a.getResourceId(4, 0);
		// The TypedArray must be recycled once read and must not be used afterwards.
		a.recycle();
		// For example, position 2 (left) gives HORIZONTAL, so the children are laid out in a row.
		orientation = position < 2 ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = findViewById(contentId);
		// Touches on the rest of the panel are not watched; only the handle drives the slide.
		findViewById(handleId).setOnTouchListener(new WatchdogTouchListener(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The content's size is known even while it is hidden, so a slide can start at once.
		if (content.getVisibility() == GONE)
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
		contentWidth = content.getMeasuredWidth();
		contentHeight = content.getMeasuredHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// In READY and ANIMATING the children draw at their laid-out places, with no offset.
		if (state == PanelState.TRACKING || state == PanelState.FLYING)
			canvas.translate(trackX, trackY);
		super.dispatchDraw(canvas);
	}

	final void onSlideFinished() {
		// The redraw lets dispatchDraw apply or drop the track offset according to the current
		// state.
		invalidate();
	}

	/**
	 * Whether the content is open.
	 */
	public final boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	/**
	 * Closes the content with the slide animation.
	 */
	public final void close() {
		closing = true;
		// post queues the runnable on the view's message queue, so the slide starts on the UI
		// thread.
		post(animationRunnable);
	}
}
