/*
 * Holds two public static int arrays of five consecutive values each, the second continuing where
 * the first ends.
 */
package com.norletor.taskmanager;

public final class AttrIds {
	public static final int[] appWatchdogPanel = { 2130771968, 2130771969, 2130771970,
		2130771971, 2130771972 };
	public static final int[] attrIdsSecond = { 2130771973, 2130771974, 2130771975,
		2130771976, 2130771977 };
}
