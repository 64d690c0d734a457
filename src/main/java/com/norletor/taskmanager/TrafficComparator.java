/*
 * Sorts AppTraffic items by total bytes. While ascending is true (its starting value, and again
 * after resetOrder), larger totals come first, so 500 against 200 gives -1; otherwise smaller
 * totals come first. Equal totals give 0, and anything that is not an AppTraffic throws
 * ClassCastException.
 */
package com.norletor.taskmanager;

import java.util.Comparator;

final class TrafficComparator implements Comparator<Object> {

	private boolean ascending = true;

	public final void resetOrder() {
		ascending = true;
	}

	@Override
	public final int compare(Object first, Object second) {
		long factor1 = ((AppTraffic) first).getTotalBytes();
		long factor2 = ((AppTraffic) second).getTotalBytes();
		int response = 0;
		if (!ascending) {
			if (factor1 > factor2)
				response = 1;
			else if (factor1 < factor2)
				response = -1;
		} else if (factor1 > factor2)
			response = -1;
		else if (factor1 < factor2)
			response = 1;
		return response;
	}

}
