/*
 * Orders AppTask objects by CPU usage. While ascending is true, which is its default and what
 * reset restores, a higher usage sorts first. When it is false, a lower usage sorts first, and
 * equal values compare as 0.
 */
package com.norletor.taskmanager;

import java.util.Comparator;

final class TaskCpuComparator implements Comparator {
	private boolean ascending = true;

	public final void reset() {
		ascending = true;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		int result = 0;

		double frst = ((AppTask) o1).getCpuUsage(), scnd = ((AppTask) o2)
		.getCpuUsage();

		if (!ascending) {
			if (frst > scnd) {
				result = 1;
			} else if (frst < scnd) {
				result = -1;
			} else {
				result = 0;
			}
		} else {
			if (frst > scnd) {
				result = -1;
			} else if (frst < scnd) {
				result = 1;
			} else {
				result = 0;
			}
		}

		return result;
	}
}
