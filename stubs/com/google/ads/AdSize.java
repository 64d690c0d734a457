// Stand-in for the AdMob ad kit's banner sizes.
package com.google.ads;

public final class AdSize {
	public static final AdSize a = new AdSize();
	public static final AdSize d = new AdSize();

	private AdSize() {
	}
}
