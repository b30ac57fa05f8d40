package com.telvanix.android.utils;

import java.util.Comparator;

/**
 * Compare entries
 */
final class CaseInsensitiveNameComparator implements Comparator {
	@Override
	public int compare(Object arg1, Object arg2) {
		// Throws ClassCastException unless both arguments are ListEntry objects.
		return compareByName((ListEntry) arg1, (ListEntry) arg2);
	}

	/**
	 * Both names must be non-null; e.g. "apple" sorts before "Banana" whatever the case.
	 */
	public int compareByName(ListEntry arg1, ListEntry arg2) {
		return arg1.name.compareToIgnoreCase(arg2.name);
	}
}
