package com.norletor.taskmanager;

import android.graphics.drawable.Drawable;

/**
 * Immutable network usage record for one uid, built by TrafficLoader and drawn by TrafficAdapter;
 * the constructor stores its arguments as given.
 */
public final class AppTraffic {

	private Drawable icon;
	private String label;
	/**
	 * TrafficLoader sets this to txBytes plus rxBytes; TrafficAdapter treats -1 as unknown and
	 * then prints a not-available label instead of sizes.
	 */
	private long totalBytes;
	private String packageName;
	/**
	 * TrafficLoader compares this field so that it keeps one record per uid.
	 */
	private int uid;
	private long txBytes;
	private long rxBytes;

	public AppTraffic(String packageName, Drawable icon, String label,
			long totalBytes, long txBytes, long rxBytes, int uid) {
		this.label = label;
		this.icon = icon;
		this.rxBytes = rxBytes;
		this.totalBytes = totalBytes;
		this.txBytes = txBytes;
		this.packageName = packageName;
		this.uid = uid;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final String getLabel() {
		return label;
	}

	public final long getTotalBytes() {
		return totalBytes;
	}
	
	public final long getTxBytes() {
		return txBytes;
	}
	
	public final long getRxBytes() {
		return rxBytes;
	}
	
	public final int getUid() {
		return uid;
	}
	
	public final String getPackageName() {
		return packageName;
	}
}
