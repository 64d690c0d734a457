package cn.domob.android.ads.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * View that draws the Bitmap held in b, shifted by its padding, and reacts to status callbacks for
 * a.
 */
public final class d extends View implements a {

	b a = null;
	Bitmap b = null;
	boolean c = true;
	boolean d = false;
	private int e_2 = -1;
	private Rect f = null;
	View g_2 = this;
	private f frameThread = null;
	private g mode = g.SYNC_DECODER;
	private f waitFinishThread = null;

	public d(Context context) {
		super(context);
	}

	public final void a() {
		if (a != null) {
			a.a();
			c = false;
			a = null;
		}
	}

	/**
	 * The mode can only change while a is null; once a(byte[]) has set a, calls are ignored until
	 * a() clears it.
	 */
	public final void a(g mode) {
		if (a == null) {
			this.mode = mode;
		}
	}

	@Override
	public final void a(boolean gif2, int status) {
		// Callbacks that arrive after a() has cleared a are dropped. The decoder is read once, as
		// a() may clear a on another thread meanwhile.
		b decoder = a;
		if (!gif2 || decoder == null)
			return;
		switch (mode) {
		case SYNC_DECODER:
			if (status == 1) {
				// first frame
				b = decoder.c();
				g_2.postInvalidate();
			} else if (status == -1) {
				// finished
				g_2.postInvalidate();
			} else {
				// need new thread
				// cover thread only be call in SYNC_DECODER and COVER mode
				if (frameThread == null) {
					// frameThread is never reset, so SYNC_DECODER and COVER modes start at most one
					// f thread per view.
					frameThread = new f(this);
					frameThread.start();
				}
			}
			break;
		case COVER:
			if (status == 1) {
				// first frame, decode and display immediately
				b = decoder.c();
				g_2.postInvalidate();
			} else if (status == -1) {
				// finished
				if (decoder.b() > 1) {
					// fetch the frames in a new thread
					if (frameThread == null) {
						frameThread = new f(this);
						frameThread.start();
					}
				} else {
					// only one frame, no need for a new thread
					g_2.postInvalidate();
				}
			}
			break;
		case WAIT_FINISH:
			if (status == -1) {
				// finished
				if (decoder.b() > 1) {
					// fetch the frames in a new thread
					waitFinishThread = new f(this);
					waitFinishThread.start();
				} else {
					// only one frame, no need for a new thread
					g_2.postInvalidate();
				}
			}
			break;
		}
	}

	public final void a(byte[] data) {
		// The old instance is released first, so only one b created with this view as its callback
		// is live at a time.
		if (a != null) {
			a.a();
			a = null;
		}
		a = new b(data, this);
		a.start();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (a == null)
			return;
		// Covers a draw that comes before any status-1 callback has set the frame.
		if (b == null) {
			b = a.c();
		}
		if (b == null)
			return;
		int count = canvas.getSaveCount();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if (e_2 == -1) {
			canvas.drawBitmap(b, 0, 0, null);
		} else {
			canvas.drawBitmap(b, null, (Rect) null, null);
		}
		canvas.restoreToCount(count);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int w;
		int h;
		// With nothing loaded the content counts as 1x1, so padding and the suggested minimum
		// decide the size.
		if (a == null) {
			w = 1;
			h = 1;
		} else {
			w = a.a;
			h = a.b;
		}
		w += paddingLeft + paddingRight;
		h += paddingTop + paddingBottom;

		w = Math.max(w, getSuggestedMinimumWidth());
		h = Math.max(h, getSuggestedMinimumHeight());

		w = resolveSize(w, widthMeasureSpec);
		h = resolveSize(h, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			d = true;
		} else {
			d = false;
		}
	}
}
