// Stand-in for the AdMob ad kit's banner sizes, in dp; a width of -1 takes the full width.
package com.google.ads;

public final class AdSize {
	public static final AdSize a = new AdSize(320, 50);
	public static final AdSize d = new AdSize(-1, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
