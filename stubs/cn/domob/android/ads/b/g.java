// Stand-in for the Domob ad kit's picture view modes.
package cn.domob.android.ads.b;

public enum g {
	SYNC_DECODER, COVER, WAIT_FINISH
}
