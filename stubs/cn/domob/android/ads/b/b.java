// Stand-in for the Domob ad kit's picture decoder thread: it decodes the first frame of the given
// bytes with Android's BitmapFactory, then reports status 1 and -1 to its callback.
package cn.domob.android.ads.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class b extends Thread {

	/** Width of the picture. */
	public int a;
	/** Height of the picture. */
	public int b;
	private final byte[] data;
	private final a callback;
	private volatile Bitmap frame;

	public b(byte[] data, a callback) {
		this.data = data;
		this.callback = callback;
	}

	@Override
	public void run() {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			a = bitmap.getWidth();
			b = bitmap.getHeight();
			frame = bitmap;
			callback.a(true, 1);
		}
		callback.a(true, -1);
	}

	/** Releases the decoded picture. */
	public void a() {
		frame = null;
	}

	/** Number of decoded frames. */
	public int b() {
		return frame == null ? 0 : 1;
	}

	/** The current frame. */
	public Bitmap c() {
		return frame;
	}
}
