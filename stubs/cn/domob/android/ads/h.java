// Stand-in for the Domob ad kit's settings: holds the publisher id.
package cn.domob.android.ads;

public final class h {
	static String publisherId;

	public static void a(String id) {
		publisherId = id;
	}
}
