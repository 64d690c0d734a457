// Stand-in for the Domob ad kit's decoder callback: status 1 when the first frame is ready, -1
// when decoding has finished.
package cn.domob.android.ads.b;

public interface a {
	void a(boolean gif, int status);
}
