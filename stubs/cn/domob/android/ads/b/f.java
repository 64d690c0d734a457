// Stand-in for the Domob ad kit's frame thread: it shows the decoder's current frame in the view.
package cn.domob.android.ads.b;

public class f extends Thread {

	private final d view;

	public f(d view) {
		this.view = view;
	}

	@Override
	public void run() {
		b decoder = view.a;
		if (decoder != null) {
			view.b = decoder.c();
			view.postInvalidate();
		}
	}
}
