/*
 * Orders ListEntry objects by name, ignoring case; the raw Comparator casts both arguments, so
 * other types throw ClassCastException.
 */
package com.telvanix.android.utils;

import java.util.Comparator;

/**
 * Compare entries
 */
final class CaseInsensitiveNameComparator implements Comparator {
	@Override
	public int compare(Object first, Object second) {
		return compareByName((ListEntry) first, (ListEntry) second);
	}

	public int compareByName(ListEntry first, ListEntry second) {
		return first.name.compareToIgnoreCase(second.name);
	}
}
